/*
 * Converts a Gregorian "dd-mm-yyyy" date into a Bengali calendar date, and names today's weekday
 * in Bengali. bongabdo_core does the number arithmetic. It uses offset tables indexed by Gregorian
 * month, and month-length tables that it rewrites for the leap status of each input year.
 * getbangladate then splits that "dd/mm/yyyy" result and maps the parts through charchange and the
 * month-name table. The constructor fills the weekday map that get_dayname reads.
 */
package com.solvalia.services;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BanglaCalendarService {
	
	Map<String,String> day_name=new HashMap<String,String>();       
	int[] EngMonthDay = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	/**
	 * Indexed by Gregorian month minus one. Adding the entry to the Gregorian day gives the date
	 * within the Bengali month in progress on the first of that Gregorian month.
	 */
	int[] DaysToAdd = {17, 18, 17, 17, 17, 17, 16, 16, 16, 15, 16, 16};
	/**
	 * Subtracted from the Gregorian day once that date overflows, giving the date in the next
	 * Bengali month. Each pair sums to that starting month's length, with Falgun taken as 31: for
	 * January, 17 + 13 = 30, so the first overflowing day lands on date 1.
	 */
	int[] DaysToSub = {13, 12, 14, 13, 14, 14, 15, 15, 15, 15, 14, 14};
	int[] BengMonthDay = {31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 30, 30};
	String[] beng_month_name = { "বৈশাখ", "জ্যৈষ্ঠ", "\u0986\u09b7\u09be\u09dd", "শ্রাবণ", "ভাদ্র", "আশ্বিন", "কার্তিক",
	        "\u0985\u0997\u09cd\u09b0\u09b9\u09be\u09df\u09a8", "পৌষ", "মাঘ", "ফাল্গুন", "চৈত্র" };
	String[] banglaDigit = { "০", "১", "২", "৩", "৪", "৫", "৬", "৭", "৮", "৯" };
	
	String[] beng_day_name={ "শুক্রবার", "শনিবার", "রবিবার", "সোমবার", "মঙ্গলবার",
	        "বুধবার", "বৃহস্পতিবার"};
	   
	public BanglaCalendarService(){
		mapdate();
	}
	
	public String getbangladate(String SystemDate){
		String bengDate=bongabdo_core(SystemDate);
		System.out.println(bengDate);
		String[] bengDateArr=bengDate.split("/");
		String bengDay=charchange(bengDateArr[0]);
		String bengMonth=beng_month_name[Integer.parseInt(bengDateArr[1])-1];
		String bengYear=charchange(bengDateArr[2]);
		String fullbangladate=bengDay+" "+bengMonth+", "+bengYear;
		return fullbangladate;
	}
	
	public void mapdate(){
		day_name.put("Friday", "শুক্রবার");
		day_name.put("Saturday", "শনিবার");
		day_name.put("Sunday","রবিবার");
		day_name.put("Monday", "সোমবার");
		day_name.put("Tuesday", "মঙ্গলবার");
		day_name.put("Wednesday", "বুধবার");
		day_name.put("Thursday", "বৃহস্পতিবার");
	}
	
	/**
	 * Keys in day_name are English, so "EEEE" is formatted in English whatever the default locale.
	 */
	public String get_dayname(){
		Calendar cal = Calendar.getInstance();
	    SimpleDateFormat outFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
	    String dayname=outFormat.format(cal.getTime());
	    String datename=day_name.get(dayname);
	    
	    for (Map.Entry<String, String> entry : day_name.entrySet()) {
	       if(dayname.equals(day_name)){
	    	   String value = entry.getValue();
	       }
	    }
	    return datename;
	}
	public String charchange(String engnum){
		String result = "";
		// Every character must be a decimal digit; a '-' or a space makes parseInt throw
		// NumberFormatException. An empty string returns "".
		for (int i = 0; i < engnum.length(); i++) {
	        String s = "" + engnum.charAt(i);
	        result+=banglaDigit[Integer.parseInt(s)];
	    }
		return result;
	}


	public int is_beng( ){
	    return 1;
	}
	
	/**
	 * True for multiples of 4, except multiples of 100 that are not multiples of 400.
	 */
	public Boolean IsLeapYear(int yearIn)
	{

	    Boolean result=false;
	        if (yearIn % 4 == 0)
	        {
	            result=true;
	        }
	        // Later tests override earlier ones. For 1900 the %4 test sets true and the %100 test
	        // sets false; for 2000 the %400 test sets it back to true.
	        if (yearIn % 100 == 0)
	        {
	            result=false;
	        }
	        if (yearIn % 400 == 0)
	        {
	            result=true;
	        }

	    return result;
	  
	}

	int strToint(String str)
	{

	    return Integer.parseInt(str);
	}

	// Converts a "dd-mm-yyyy" date to a Bengali "dd/mm/yyyy" date
	String bongabdo_core(String inputdate)
	{
		String[] inputdates=inputdate.split("-");
	    int day = strToint(inputdates[0]);
	    int month = strToint(inputdates[1]);
	    int year = strToint(inputdates[2]);

	    // These arrays are instance fields, so both branches set February and Falgun for this year.
	    if (IsLeapYear(year))
	    {
	        EngMonthDay[1] = 29;
	        BengMonthDay[10] = 31;
	    }
	    else
	    {
	        EngMonthDay[1] = 28;
	        BengMonthDay[10] = 30;
	    }


	    int BengYear = year - 594;

	    // Sums the days of the Gregorian months before the input month. It reads EngMonthDay only
	    // after February was set for this year, so the leap branch must run first.
	    int DayYearPassed = 0;
	    for (int i = 1; i < month; i++)
	    {
	        DayYearPassed += EngMonthDay[i - 1];
	    }

	    if ((DayYearPassed + day) >= (IsLeapYear(year) ? 105 : 104))//initial dd/mm : 14-April (day 104, or 105 in a leap year), we want to reset after that.
	    {
	        BengYear++;//The official captial year of Bengali change upon 14th April.
	    }

	    // January to April map to Bengali months 9 to 12, and May to December map to 1 to 8.
	    int BengMonth = month + 8;
	    if (month > 4) BengMonth = month - 4;
	    int BengDate = day + DaysToAdd[month-1];
	    // Worked case 14-04-2023: BengDate = 14 + 17 = 31, which exceeds the 30 days of month 12.
	    // The month wraps to 1 and BengDate = 14 - 13 = 1, giving "01/01/1430".
	    if (BengDate > (BengMonthDay[BengMonth - 1]))
	    {
	        BengMonth++;
	        if (BengMonth > 12) BengMonth -= 12;
	        BengDate = day - DaysToSub[month - 1];
	    }

	    // The March offset assumes a 31-day Falgun, but in a common year Falgun has 30 days. So
	    // 13-03-2023 gives 13 + 17 = 30, which is shifted to 29.
	    if (day < 14 && month == 3 && !IsLeapYear(year))
	    {
	        BengDate -= 1;
	    }
	    // In a common year, 14 March overflows (31 > 30) to month 12, date 14 - 14 = 0, so it is
	    // pinned to 30/11.
	    if (day == 14 && month == 3 && !IsLeapYear(year))
	    {
	        BengDate = 30;
	        BengMonth=11;
	    }

	    String ret="";
	    // Pads to two digits; charchange turns each padded digit into its own Bengali digit.
	    if(BengDate<10){
	    	ret="0";
	    }
	    ret+=BengDate+"/";
	    if(BengMonth<10){
	    	ret+="0";
	    }
	    ret+=BengMonth+"/";
	    ret+=BengYear;
	    
	return ret;

	}	
}
