#!/usr/bin/env python3
"""Stand-in for the app's mobile backend, which cannot be had here (a stub, not the real server).

Serves the paths MobileApiClient calls under /api/mobile/ in the same envelope, keeping users, OTP
challenges, tokens, requests, support tickets and installations in memory. Its own data (provinces,
option lists, people for the identity check, seed users and requests, app versions) is stubs/data.json.
SMS is a device it cannot reach: every code is printed and readable at GET /stub/sms/<mobile>.
A support desk is another host: POST /stub/support-tickets/<id>/answer {"response_text"} stands in for it.

    python3 stubs/mobile_backend.py --port 8765 [--versions versions.json]
"""
import argparse
import datetime
import json
import os
import random
import re
import secrets
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

OTP_SECONDS = 120
MOBILE = re.compile(r"^09\d{9}$")


class ApiError(Exception):
    def __init__(self, status, message, field=None, error_code=None):
        super().__init__(message)
        self.status, self.message, self.field, self.error_code = status, message, field, error_code


def field_error(field, message):
    return ApiError(422, message, field)


def jalali(moment):
    """Gregorian date and time to a Jalali 'YYYY/MM/DD HH:MM' string."""
    gy, gm, gd = moment.year, moment.month, moment.day
    days_before = [0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334]
    gy2 = gy + 1 if gm > 2 else gy
    days = 355666 + 365 * gy + (gy2 + 3) // 4 - (gy2 + 99) // 100 + (gy2 + 399) // 400 + gd + days_before[gm - 1]
    jy = -1595 + 33 * (days // 12053)
    days %= 12053
    jy += 4 * (days // 1461)
    days %= 1461
    if days > 365:
        jy += (days - 1) // 365
        days = (days - 1) % 365
    jm = 1 + days // 31 if days < 186 else 7 + (days - 186) // 30
    jd = 1 + (days % 31 if days < 186 else (days - 186) % 30)
    return f"{jy:04d}/{jm:02d}/{jd:02d} {moment.hour:02d}:{moment.minute:02d}"


def national_code_valid(code):
    if not re.fullmatch(r"\d{10}", code or ""):
        return False
    digits = [int(c) for c in code]
    rest = sum(digits[i] * (10 - i) for i in range(9)) % 11
    return digits[9] == (rest if rest < 2 else 11 - rest)


class Backend:
    def __init__(self, data, versions):
        self.lock = threading.Lock()
        self.data, self.versions = data, versions
        self.people = {p["national_code"]: p for p in data["people"]}
        self.provinces = {p["id"]: p for p in data["provinces"]}
        self.users, self.challenges, self.tokens, self.registrations = {}, {}, {}, {}
        self.requests, self.tickets, self.installations, self.sms = [], [], {}, {}
        self.next_id = 1
        for user in data["users"]:
            self.add_user(user["mobile"], user["national_code"])
        for seed in data["requests"]:
            self.add_request(seed["owner"], seed)

    def add_user(self, mobile, national_code, first_name=None, last_name=None):
        person = self.people.get(national_code, {})
        self.users[mobile] = {"mobile": mobile, "national_code": national_code, "birth_date": person.get("birth_date"),
                              "first_name": first_name or person.get("first_name", ""),
                              "last_name": last_name or person.get("last_name", "")}
        return self.users[mobile]

    def take_id(self):
        self.next_id += 1
        return self.next_id - 1

    def add_request(self, owner, body):
        request = dict(body, id=self.take_id(), owner=owner, status="in_progress",
                       created_at_jalali=jalali(datetime.datetime.now()))
        self.requests.append(request)
        return request

    # ---- views ----
    def user_json(self, user):
        full = f"{user['first_name']} {user['last_name']}".strip()
        return dict(user, full_name=full)

    def location(self, province_id, city_id):
        province = self.provinces[province_id]
        city = next(c for c in province["cities"] if c["id"] == city_id)
        return {"province_id": province_id, "province_name": province["name"], "city_id": city_id, "city_name": city["name"]}

    def request_json(self, request, viewer):
        own = request["owner"] == viewer
        item = {key: request.get(key) for key in ("id", "vehicle_type", "passenger_count", "service_for", "days_count",
                                                    "service_type", "description", "created_at_jalali", "status")}
        item["origin"] = self.location(request["origin_province_id"], request["origin_city_id"])
        item["destination"] = self.location(request["destination_province_id"], request["destination_city_id"])
        item["can_close"] = own and request["status"] == "in_progress"
        if not own:
            owner = self.user_json(self.users[request["owner"]])
            item["owner"] = {"full_name": owner["full_name"], "mobile": owner["mobile"]}
        return item

    def version_json(self, version):
        return dict(version, uploaded_at_jalali=version.get("uploaded_at_jalali"), updated_at_jalali=None)

    # ---- auth ----
    def send_otp(self, mobile, purpose, national_code=None):
        code = f"{random.randint(0, 9999):04d}"
        challenge_id = secrets.token_hex(8)
        expires = datetime.datetime.now() + datetime.timedelta(seconds=OTP_SECONDS)
        self.challenges[challenge_id] = {"mobile": mobile, "purpose": purpose, "code": code, "expires": expires,
                                         "national_code": national_code}
        self.sms[mobile] = {"code": code, "message": f"راه‌یار\nکد تایید شما: {code}"}
        print(f"SMS to {mobile}: {code}", flush=True)
        return {"challenge_id": challenge_id, "expires_at": expires.isoformat(timespec="seconds")}

    def check_mobile(self, mobile):
        if not MOBILE.match(mobile or ""):
            raise field_error("mobile", "شماره همراه باید ۱۱ رقم باشد و با ۰۹ شروع شود.")

    def login_otp(self, body, _user):
        mobile = body.get("mobile") or ""
        self.check_mobile(mobile)
        if mobile not in self.users:
            raise field_error("mobile", "کاربری با این شماره همراه ثبت نشده است. ابتدا ثبت‌نام کنید.")
        return self.send_otp(mobile, "login")

    def register_otp(self, body, _user):
        mobile, code = body.get("mobile") or "", body.get("national_code") or ""
        self.check_mobile(mobile)
        if not re.fullmatch(r"\d{10}", code):
            raise field_error("national_code", "کد ملی باید ۱۰ رقم باشد.")
        if not national_code_valid(code):
            raise ApiError(422, "", error_code="identity_person_info_not_verified")
        if mobile in self.users:
            raise field_error("mobile", "این شماره همراه قبلا ثبت‌نام شده است. وارد شوید.")
        return self.send_otp(mobile, "register", code)

    def verify_otp(self, body, _user):
        challenge = self.challenges.get(body.get("challenge_id") or "")
        if not challenge or challenge["mobile"] != body.get("mobile") or challenge["purpose"] != body.get("purpose"):
            raise field_error("code", "درخواست کد تایید یافت نشد. دوباره کد بگیرید.")
        if challenge["expires"] < datetime.datetime.now():
            raise field_error("code", "کد تایید منقضی شده است. دوباره کد بگیرید.")
        if challenge["code"] != body.get("code"):
            raise field_error("code", "کد تایید درست نیست.")
        del self.challenges[body["challenge_id"]]
        if challenge["purpose"] == "login":
            return self.issue_token(challenge["mobile"])
        person = self.people.get(challenge["national_code"], {})
        token = secrets.token_hex(12)
        self.registrations[token] = challenge
        return {"registration_token": token, "first_name": person.get("first_name", ""),
                "last_name": person.get("last_name", ""), "mobile": challenge["mobile"],
                "national_code": challenge["national_code"]}

    def complete_registration(self, body, _user):
        challenge = self.registrations.get(body.get("registration_token") or "")
        if not challenge:
            raise field_error("registration_token", "مهلت ثبت‌نام تمام شده است. دوباره شروع کنید.")
        first, last = (body.get("first_name") or "").strip(), (body.get("last_name") or "").strip()
        if not first or not last:
            raise field_error("first_name" if not first else "last_name", "نام و نام خانوادگی را وارد کنید.")
        del self.registrations[body["registration_token"]]
        self.add_user(challenge["mobile"], challenge["national_code"], first, last)
        return self.issue_token(challenge["mobile"])

    def issue_token(self, mobile):
        token = secrets.token_hex(16)
        self.tokens[token] = mobile
        return {"token": token, "user": self.user_json(self.users[mobile])}

    def logout(self, _body, user, token=None):
        self.tokens.pop(token, None)
        return {}

    # ---- signed-in ----
    def profile(self, _body, user):
        return self.user_json(user)

    def bootstrap(self, _body, _user):
        options = {key: [{"value": v, "label": v} for v in values] for key, values in self.data["request_options"].items()}
        return {"app": {"name": self.data["app_name"]}, "request_options": options}

    def dashboard(self, _body, user):
        mine = [r for r in self.requests if r["owner"] == user["mobile"]]
        market = [r for r in self.requests if r["owner"] != user["mobile"] and r["status"] == "in_progress"]
        tickets = [t for t in self.tickets if t["owner"] == user["mobile"]]
        latest = {"created_at_jalali": mine[-1]["created_at_jalali"]} if mine else None
        return {"stats": {"my_requests_count": len(mine), "market_requests_count": len(market),
                          "support_tickets_count": len(tickets)}, "latest_request": latest}

    def provinces_list(self, _body, _user):
        return [{"id": p["id"], "name": p["name"]} for p in self.data["provinces"]]

    def cities(self, _body, _user, province_id):
        province = self.provinces.get(int(province_id))
        if not province:
            raise ApiError(404, "استان پیدا نشد.")
        return province["cities"]

    def request_list(self, _body, user, query):
        scope = query.get("scope", ["mine"])[0]
        per_page = int(query.get("per_page", ["50"])[0])
        if scope == "mine":
            found = [r for r in self.requests if r["owner"] == user["mobile"]]
        elif scope == "market":
            found = [r for r in self.requests if r["owner"] != user["mobile"] and r["status"] == "in_progress"]
        else:
            raise field_error("scope", "دامنه درخواست‌ها نامعتبر است.")
        return {"items": [self.request_json(r, user["mobile"]) for r in reversed(found)][:per_page]}

    def find_request(self, request_id, user):
        request = next((r for r in self.requests if str(r["id"]) == request_id), None)
        if not request or (request["owner"] != user["mobile"] and request["status"] != "in_progress"):
            raise ApiError(404, "درخواست پیدا نشد.")
        return request

    def request_detail(self, _body, user, request_id):
        return self.request_json(self.find_request(request_id, user), user["mobile"])

    def create_request(self, body, user):
        options = self.data["request_options"]
        if body.get("vehicle_type") not in options["vehicle_types"]:
            raise field_error("vehicle_type", "نوع وسیله را انتخاب کنید.")
        for side, label in (("origin", "مبدا"), ("destination", "مقصد")):
            province = self.provinces.get(body.get(f"{side}_province_id"))
            if not province:
                raise field_error(f"{side}_province_id", f"استان {label} را انتخاب کنید.")
            if body.get(f"{side}_city_id") not in [c["id"] for c in province["cities"]]:
                raise field_error(f"{side}_city_id", f"شهر {label} را انتخاب کنید.")
        for key, values in (("service_for", options["service_for"]), ("service_type", options["service_types"])):
            if body.get(key) is not None and body[key] not in values:
                raise field_error(key, "گزینه انتخاب‌شده معتبر نیست.")
        for key in ("passenger_count", "days_count"):
            if body.get(key) is not None and (not isinstance(body[key], int) or body[key] < 1):
                raise field_error(key, "عدد واردشده باید بزرگ‌تر از صفر باشد.")
        fields = ("vehicle_type", "passenger_count", "service_for", "origin_province_id", "origin_city_id",
                  "destination_province_id", "destination_city_id", "days_count", "service_type", "description")
        request = self.add_request(user["mobile"], {key: body.get(key) for key in fields})
        return self.request_json(request, user["mobile"])

    def close_request(self, _body, user, request_id):
        request = self.find_request(request_id, user)
        if request["owner"] != user["mobile"]:
            raise ApiError(403, "فقط صاحب درخواست می‌تواند آن را ببندد.")
        if request["status"] != "in_progress":
            raise ApiError(422, "این درخواست قبلا بسته شده است.")
        request["status"] = "closed"
        return self.request_json(request, user["mobile"])

    def ticket_json(self, ticket):
        return {key: ticket[key] for key in ("id", "subject", "description", "created_at_jalali", "status", "response_text")} | {
            "can_close": ticket["status"] != "closed"}

    def ticket_list(self, _body, user, query):
        per_page = int(query.get("per_page", ["50"])[0])
        mine = [self.ticket_json(t) for t in reversed(self.tickets) if t["owner"] == user["mobile"]]
        return {"items": mine[:per_page]}

    def create_ticket(self, body, user):
        subject, description = (body.get("subject") or "").strip(), (body.get("description") or "").strip()
        if not subject:
            raise field_error("subject", "موضوع تیکت را بنویسید.")
        if not description:
            raise field_error("description", "متن پیام را بنویسید.")
        ticket = {"id": self.take_id(), "owner": user["mobile"], "subject": subject, "description": description,
                  "created_at_jalali": jalali(datetime.datetime.now()), "status": "submitted", "response_text": None}
        self.tickets.append(ticket)
        return self.ticket_json(ticket)

    # ---- app ----
    def ping(self, body, _user):
        if not body.get("installation_id"):
            raise field_error("installation_id", "شناسه نصب ارسال نشده است.")
        self.installations[body["installation_id"]] = body
        return {"installation_id": body["installation_id"]}

    def version_check(self, _body, _user, query):
        code = int(query.get("installed_version_code", ["0"])[0])
        ordered = sorted(self.versions, key=lambda v: v["version_code"])
        newer = [v for v in ordered if v["version_code"] > code]
        current = next((v for v in ordered if v["version_code"] == code), None)
        return {"current_version": current and self.version_json(current),
                "latest_version": ordered and self.version_json(ordered[-1]) or None,
                "update": {"available": bool(newer), "force": any(v.get("is_force_update") for v in newer)}}

    # ---- the stand-in's own paths ----
    def answer_ticket(self, body, ticket_id):
        ticket = next((t for t in self.tickets if str(t["id"]) == ticket_id), None)
        if not ticket:
            raise ApiError(404, "تیکت پیدا نشد.")
        ticket["response_text"], ticket["status"] = body.get("response_text"), "answered"
        return self.ticket_json(ticket)


PUBLIC, SIGNED_IN = False, True
ROUTES = [  # method, path pattern, needs a token, handler name, takes the query string
    ("POST", r"auth/login/request-otp", PUBLIC, "login_otp", False),
    ("POST", r"auth/register/request-otp", PUBLIC, "register_otp", False),
    ("POST", r"auth/verify-otp", PUBLIC, "verify_otp", False),
    ("POST", r"auth/register/complete", PUBLIC, "complete_registration", False),
    ("POST", r"auth/logout", SIGNED_IN, "logout", False),
    ("POST", r"app/installations/ping", PUBLIC, "ping", False),
    ("GET", r"app/version-check", PUBLIC, "version_check", True),
    ("GET", r"", SIGNED_IN, "profile", False),
    ("GET", r"bootstrap", SIGNED_IN, "bootstrap", False),
    ("GET", r"dashboard", SIGNED_IN, "dashboard", False),
    ("GET", r"locations/provinces", SIGNED_IN, "provinces_list", False),
    ("GET", r"locations/provinces/(\d+)/cities", SIGNED_IN, "cities", False),
    ("GET", r"requests", SIGNED_IN, "request_list", True),
    ("POST", r"requests", SIGNED_IN, "create_request", False),
    ("GET", r"requests/(\d+)", SIGNED_IN, "request_detail", False),
    ("PATCH", r"requests/(\d+)/close", SIGNED_IN, "close_request", False),
    ("GET", r"support-tickets", SIGNED_IN, "ticket_list", True),
    ("POST", r"support-tickets", SIGNED_IN, "create_ticket", False),
]


class Handler(BaseHTTPRequestHandler):
    backend = None

    def log_message(self, fmt, *args):
        pass

    def reply(self, status, payload):
        raw = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        if not length:
            return {}
        try:
            body = json.loads(self.rfile.read(length).decode("utf-8"))
        except ValueError:
            raise ApiError(400, "بدنه درخواست JSON معتبر نیست.")
        return body if isinstance(body, dict) else {}

    def handle_any(self, method):
        url = urlparse(self.path)
        backend = self.backend
        try:
            with backend.lock:
                result = self.route(method, url, backend)
            self.reply(200, {"success": True, "data": result})
        except ApiError as error:
            payload = {"success": False, "message": error.message}
            if error.error_code:
                payload["error_code"] = error.error_code
            if error.field:
                payload["errors"] = {error.field: [error.message]}
            self.reply(error.status, payload)

    def route(self, method, url, backend):
        stub = re.fullmatch(r"/stub/(sms/(\d+)|support-tickets/(\d+)/answer|installations)", url.path)
        if stub and method == "GET" and stub.group(2):
            return backend.sms.get(stub.group(2)) or {}
        if stub and method == "POST" and stub.group(3):
            return backend.answer_ticket(self.body(), stub.group(3))
        if stub and method == "GET" and stub.group(1) == "installations":
            return list(backend.installations.values())
        if not url.path.startswith("/api/mobile"):
            raise ApiError(404, "مسیر پیدا نشد.")
        path = url.path[len("/api/mobile"):].strip("/")
        for verb, pattern, signed_in, name, with_query in ROUTES:
            match = re.fullmatch(pattern, path)
            if verb != method or not match:
                continue
            body = self.body() if method in ("POST", "PATCH") else {}
            user, token = None, None
            if signed_in:
                header = self.headers.get("Authorization") or ""
                token = header[7:] if header.startswith("Bearer ") else None
                if token not in backend.tokens:
                    raise ApiError(401, "نشست شما به پایان رسیده است. دوباره وارد شوید.")
                user = backend.users[backend.tokens[token]]
            args = list(match.groups()) + ([parse_qs(url.query)] if with_query else [])
            if name == "logout":
                return backend.logout(body, user, token)
            return getattr(backend, name)(body, user, *args)
        raise ApiError(404, "مسیر پیدا نشد.")

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def do_PATCH(self):
        self.handle_any("PATCH")


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in for the mobile backend.")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(here, "data.json"))
    parser.add_argument("--versions", help="a JSON list of app versions instead of the data file's")
    options = parser.parse_args()
    with open(options.data, encoding="utf-8") as handle:
        data = json.load(handle)
    versions = data["versions"]
    if options.versions:
        with open(options.versions, encoding="utf-8") as handle:
            versions = json.load(handle)
    Handler.backend = Backend(data, versions)
    server = ThreadingHTTPServer(("127.0.0.1", options.port), Handler)
    print(f"Mobile backend stand-in on http://127.0.0.1:{server.server_port}/api/mobile/", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
