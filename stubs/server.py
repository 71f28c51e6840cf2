#!/usr/bin/env python3
"""Stand-in for the app's two servers, for running the app on this machine.

It answers the events server's sign-in and event list and the backgrounds server's image list
from the data files beside it: users.json (username to password), events.json (username to
events) and one image file a date range, named <start>cc<end>.png.

    python3 stubs/server.py 8080
"""
import base64
import glob
import json
import os
import sys
from datetime import date
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


def login(query):
    username, password = query.get("data[username]", ""), query.get("data[password]", "")
    if not username or not password:
        return {"success": False, "message": "Enter a username and a password"}
    if load("users.json").get(username) != password:
        return {"success": False, "message": "Wrong username or password"}
    return {"success": True}


def all_events(query):
    username = query.get("data[username]", "")
    if username not in load("users.json"):
        return {"success": False, "message": "Unknown user " + username}
    return {"success": True, "data": load("events.json").get(username, [])}


def backgrounds(query):
    day = date.fromisoformat(query["data[date]"])
    found = []
    for path in sorted(glob.glob(os.path.join(HERE, "*cc*.png"))):
        date_range = os.path.basename(path)[:-len(".png")]
        start, end = (date.fromisoformat(d) for d in date_range.split("cc"))
        if start <= day <= end:
            with open(path, "rb") as f:
                found.append({"date_range": date_range, "bg_img": base64.b64encode(f.read()).decode("ascii")})
    return {"data": found}


ROUTES = {
    "/banglacalendar/services/users/login": login,
    "/banglacalendar/services/events/allEvent": all_events,
    "/banglacalendar/services/backgrounds/backgrounds": backgrounds,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        route = ROUTES.get(url.path)
        if route is None:
            self.send_error(404)
            return
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        try:
            body = json.dumps(route(query), ensure_ascii=False).encode("utf-8")
        except (KeyError, ValueError) as e:
            self.send_error(400, str(e))
            return
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
