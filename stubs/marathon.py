#!/usr/bin/env python3
"""Marathon stand-in: a plain replacement for the Marathon API, so the gateway's Marathon code runs
without a Marathon cluster. It answers only what MarathonHost calls:
GET /v2/apps, GET /v2/apps/{id}, POST and DELETE /v2/eventSubscriptions?callbackUrl=...

Usage: python3 stubs/marathon.py [port] [apps file]   (defaults: 8080, stubs/apps.json)
The apps file, a JSON list of apps, is read again on each request. Port 0 takes a free port;
the port in use is printed first.
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
apps_file = sys.argv[2] if len(sys.argv) > 2 else "stubs/apps.json"
subscriptions = set()


class Handler(BaseHTTPRequestHandler):

    def answer(self, status, body):
        # every answer has a JSON body
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def target(self):
        # the request line holds either a path or an absolute URL; app ids begin with "/"
        url = urlsplit(self.path)
        return re.sub("/+", "/", url.path), parse_qs(url.query)

    def do_GET(self):
        path, _ = self.target()
        with open(apps_file) as f:
            apps = json.load(f)
        if path == "/v2/apps":
            return self.answer(200, {"apps": apps})
        for app in apps:
            if path == "/v2/apps" + app["id"]:
                return self.answer(200, {"app": app})
        self.answer(404, {"message": "App '%s' does not exist" % path[len("/v2/apps"):]})

    def subscribe(self, change):
        path, query = self.target()
        if path != "/v2/eventSubscriptions" or "callbackUrl" not in query:
            return self.answer(404, {"message": "Unknown path " + path})
        url = query["callbackUrl"][0]
        change(url)
        print("subscriptions:", " ".join(sorted(subscriptions)), flush=True)
        self.answer(200, {"callbackUrl": url})

    def do_POST(self):
        self.subscribe(subscriptions.add)

    def do_DELETE(self):
        self.subscribe(subscriptions.discard)


server = ThreadingHTTPServer(("localhost", port), Handler)
print("listening on", server.server_address[1], flush=True)
server.serve_forever()
