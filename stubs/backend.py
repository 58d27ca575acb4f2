"""Stand-in for the SDK's backend: serves POST /v0/attribute and POST /v0/track on this machine.

Start: python3 stubs/backend.py PORT TOKEN. A request whose X-Api-Token is not TOKEN gets 401.
Attribution gives each androidId one UUID, the same every time, and keeps the referrer sent.
Track keeps an event only for a userId that attribution issued, else 400. One line a request.
"""
import json
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT, TOKEN = int(sys.argv[1]), sys.argv[2]
users = {}      # androidId -> uuid text
referrers = {}  # uuid text -> install referrer
events = []     # accepted payloads


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        if self.headers.get("X-Api-Token") != TOKEN:
            status, answer = 401, {"error": "bad API token"}
        elif self.path == "/v0/attribute":
            user = users.setdefault(body.get("androidId"), str(uuid.uuid4()))
            referrers[user] = body.get("installReferrer", referrers.get(user))
            status, answer = 200, {"uuid": user}
        elif self.path == "/v0/track":
            if body.get("user", {}).get("userId") in users.values():
                events.append(body)
                status, answer = 200, {"events": len(events)}
            else:
                status, answer = 400, {"error": "unknown userId"}
        else:
            status, answer = 404, {"error": "no such route"}
        data = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        print(f"{self.path} {json.dumps(body)} -> {status} {answer}", flush=True)

    def log_message(self, *args):
        pass


ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
