#!/usr/bin/env python3
"""Replacement server (stand-in) for the passenger app's outside services.

It stands in for three things the app talks to over the network:
  * the app's HTTP backend: POST form fields to /services.php/<op> (login, config, booking,
    invoice, history, coupons, reminders...) and the charter trip lists named by getSystemConfig;
  * PubNub's network, as the com.pubnub:pubnub:3.7.10 client calls it (publish, subscribe
    long-poll with time tokens, leave, heartbeat, time), with a dispatcher that answers a
    passenger's a:1/a:3 with a:2 (service types and nearest drivers) and publishes a driver's
    a:4 moves and the a:5..a:9 booking status messages;
  * the Google Directions web service (GET /maps/api/directions/json) as
    google-maps-services 0.1.9 parses it, computed from the great-circle distance at a fixed speed.
Plus POST /control/<cmd> so a test can play the driver (and reset to the seed).

State is kept in memory, loaded from seed.json (beside this file) and answered from; nothing is
canned. Python 3 standard library only. Start (from the project root):
    python3 stubs/server/server.py [--http-port 8089] [--https-port 8443] [--state-dir target/stub-server]
It serves everything on plain HTTP (http-port) and on HTTPS (https-port, for the PubNub client,
which the app runs with SSL on); at start it makes a self-signed certificate for
127.0.0.1/localhost in the state dir (openssl) and the trust store trust.p12 (keytool, password
changeit) that the app's JVM is told to trust. It prints "ready" when both ports listen.
"""

import argparse
import copy
import datetime
import json
import math
import os
import re
import secrets
import shutil
import ssl
import struct
import subprocess
import sys
import threading
import time
import traceback
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DT_FMT = "%Y-%m-%d %H:%M:%S"
HERE = os.path.dirname(os.path.abspath(__file__))


# ----------------------------------------------------------------------------------------------
# small helpers
# ----------------------------------------------------------------------------------------------

def now_str(t=None):
    return (t or datetime.datetime.now()).strftime(DT_FMT)


def parse_dt(text):
    """Parses 'yyyy-MM-dd HH:mm[:ss[.fff]]' (date4j and the app's formats); None if it can't."""
    if not text:
        return None
    text = text.strip().replace("T", " ")
    for fmt in (DT_FMT, "%Y-%m-%d %H:%M", "%Y-%m-%d %H:%M:%S.%f", "%Y-%m-%d"):
        try:
            return datetime.datetime.strptime(text, fmt)
        except ValueError:
            pass
    m = re.match(r"^(\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2})\.\d+$", text)
    if m:
        return datetime.datetime.strptime(m.group(1), DT_FMT)
    return None


def month_shift(today, n):
    y, m = today.year, today.month - 1 + n
    y += m // 12
    return "%04d-%02d" % (y, m % 12 + 1)


def expand_tokens(value, today):
    """Expands {M0} {M-1} {D+2}... in every string of a seed structure."""
    if isinstance(value, str):
        def rep(m):
            kind, off = m.group(1), int(m.group(2) or 0)
            if kind == "M":
                return month_shift(today, off)
            return (today + datetime.timedelta(days=off)).strftime("%Y-%m-%d")
        return re.sub(r"\{([MD])([+-]?\d+)?\}", rep, value)
    if isinstance(value, list):
        return [expand_tokens(v, today) for v in value]
    if isinstance(value, dict):
        return {k: expand_tokens(v, today) for k, v in value.items()}
    return value


def haversine_km(lat1, lng1, lat2, lng2):
    r = 6371.0088
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * r * math.asin(min(1.0, math.sqrt(a)))


def interpolate(lat1, lng1, lat2, lng2, f):
    """Point at fraction f along the great circle (spherical linear interpolation)."""
    p1, l1, p2, l2 = map(math.radians, (lat1, lng1, lat2, lng2))
    d = 2 * math.asin(min(1.0, math.sqrt(math.sin((p2 - p1) / 2) ** 2 +
                                         math.cos(p1) * math.cos(p2) * math.sin((l2 - l1) / 2) ** 2)))
    if d == 0:
        return lat1, lng1
    a = math.sin((1 - f) * d) / math.sin(d)
    b = math.sin(f * d) / math.sin(d)
    x = a * math.cos(p1) * math.cos(l1) + b * math.cos(p2) * math.cos(l2)
    y = a * math.cos(p1) * math.sin(l1) + b * math.cos(p2) * math.sin(l2)
    z = a * math.sin(p1) + b * math.sin(p2)
    return math.degrees(math.atan2(z, math.sqrt(x * x + y * y))), math.degrees(math.atan2(y, x))


def encode_polyline(points):
    """Google's encoded polyline algorithm format."""
    out, plat, plng = [], 0, 0
    for lat, lng in points:
        ilat, ilng = int(round(lat * 1e5)), int(round(lng * 1e5))
        for v in (ilat - plat, ilng - plng):
            v = ~(v << 1) if v < 0 else (v << 1)
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1f)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        plat, plng = ilat, ilng
    return "".join(out)


def to_int(text):
    try:
        return int(text or 0)
    except ValueError:
        return 0


def money(x):
    return "%.2f" % (round(float(x) + 1e-9, 2))


def to_float(text, default=None):
    try:
        return float(text)
    except (TypeError, ValueError):
        return default


def solid_png(name, size=64):
    """A plain one-colour PNG whose colour comes from the name (placeholder picture)."""
    h = zlib.crc32(name.encode("utf-8"))
    rgb = bytes((((h >> 16) & 0xff) // 2 + 64, ((h >> 8) & 0xff) // 2 + 64, (h & 0xff) // 2 + 64))
    raw = b"".join(b"\x00" + rgb * size for _ in range(size))

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)) +
            chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Reply(Exception):
    """Raised by an operation to answer at once with an error envelope."""

    def __init__(self, num, msg, flag="1", **extra):
        super().__init__(msg)
        self.body = dict(errNum=str(num), errFlag=flag, errMsg=msg, **extra)


def ok(num, msg, **fields):
    body = dict(errNum=str(num), errFlag="0", errMsg=msg)
    body.update(fields)
    return body


# Messages: the English texts MessageMapping knows, so the app shows its localised text.
MSG_MISSING = "Mandatory field missing."
MSG_TOKEN_EXPIRED = "Session token expired, please login."
MSG_TOKEN_INVALID = "Invalid token, please login or register."
MSG_BAD_LOGIN = "The email or password you entered is incorrect."
MSG_BUSY = "Currently all our drivers are busy serving passengers, please try after some time."
MSG_NOT_FOUND = "Booking not found."

STATUS_TEXT = {"1": "Booking requested", "2": "Driver accepted", "4": "You have cancelled",
               "6": "Driver is on the way", "7": "Driver arrived", "8": "Booking started"}


# ----------------------------------------------------------------------------------------------
# state
# ----------------------------------------------------------------------------------------------

class Store:
    """Everything the server knows, rebuilt from the seed on reset."""

    def __init__(self, seed_path):
        self.seed_path = seed_path
        self.lock = threading.RLock()
        self.cond = threading.Condition(self.lock)
        self.pubsub = PubSub(self)
        self.reset()

    def reset(self):
        with open(self.seed_path, encoding="utf-8") as f:
            raw = json.load(f)
        seed = expand_tokens(raw, datetime.date.today())
        with self.lock:
            self.seed = seed
            self.config = copy.deepcopy(seed["config"])
            self.service_types = copy.deepcopy(seed["serviceTypes"])
            self.passengers = {}
            self.sessions = {}
            for p in seed["passengers"]:
                p = copy.deepcopy(p)
                p["redeemed"] = []
                p["coupons"] = copy.deepcopy(seed.get("coupons", {}).get(p["id"], []))
                self.passengers[p["id"]] = p
                s = p.pop("seedSession", None)
                if s:
                    self.sessions[s["token"]] = {"pid": p["id"], "deviceId": s["deviceId"]}
            self.drivers = {}
            for d in seed["drivers"]:
                d = copy.deepcopy(d)
                d["reviews"] = []
                self.drivers[d["email"]] = d
            self.bookings = {}
            for b in seed["bookings"]:
                b = self._new_booking(**copy.deepcopy(b))
                self.bookings[b["bid"]] = b
            self.next_bid = max([b["bid"] for b in self.bookings.values()] + [1000]) + 1
            self.offers = []              # pending liveBooking offers (drivers in "wait" mode)
            self.cancelled_orders = []    # (pid, order key, until) of requests the passenger cancelled
            self.pushes = {}              # pid -> list of push extras (GCM stand-in outbox)
            self.trades = {}              # tradeNo -> bid
            self.pubsub.clear()
            self.cond.notify_all()

    # -- lookups ----------------------------------------------------------------------------

    def passenger_by_email(self, email):
        for p in self.passengers.values():
            if p["email"].lower() == (email or "").strip().lower():
                return p
        return None

    def service_type(self, type_id):
        for t in self.service_types:
            if str(t["type_id"]) == str(type_id):
                return t
        return None

    def find_trip(self, trip_id):
        for lst in self.seed["tripLists"].values():
            for t in lst["trips"]:
                if str(t["trip_id"]) == str(trip_id):
                    return t
        return None

    def booking_of(self, pid, appt_dt, driver=None):
        """The passenger's booking at that date (and with that driver, when given); latest first."""
        found = [b for b in self.bookings.values()
                 if b["pid"] == pid and b["apptDt"] == (appt_dt or "").strip()
                 and (driver is None or b["driver"].lower() == driver.strip().lower())]
        return max(found, key=lambda b: b["bid"]) if found else None

    def driver_busy(self, email):
        return any(b["driver"] == email and not b["later"] and b["status"] in ("2", "6", "7", "8")
                   for b in self.bookings.values())

    # -- bookings ---------------------------------------------------------------------------

    def _new_booking(self, bid, pid, driver, apptDt, status="2", payStatus="0", payType="2", typeId="1",
                     addr1="", addr2="", pickLat=0.0, pickLong=0.0, dropAddr1="", dropAddr2="",
                     dropLat=0.0, dropLong=0.0, later=False, tripId=None, coupon=None, pickupDt="",
                     dropDt="", km=None, minutes=None, parking=0, toll=0, airport=0, tipPct=0, **extra):
        b = dict(bid=int(bid), pid=pid, driver=driver, apptDt=apptDt, status=str(status),
                 payStatus=str(payStatus), payType=str(payType), typeId=str(typeId), addr1=addr1,
                 addr2=addr2, pickLat=float(pickLat), pickLong=float(pickLong), dropAddr1=dropAddr1 or "",
                 dropAddr2=dropAddr2 or "", dropLat=float(dropLat or 0), dropLong=float(dropLong or 0),
                 later=bool(later), tripId=tripId, coupon=coupon, pickupDt=pickupDt, dropDt=dropDt,
                 km=km, minutes=minutes, parking=float(parking), toll=float(toll), airport=float(airport),
                 tipPct=int(tipPct or 0), path=[], startedAt=None, dispute=None, review=None,
                 tradeNo=None, payResult=None, thoroughfare=extra.get("thoroughfare", ""))
        if b["pickupDt"] and not b["dropDt"] and b["minutes"] is not None:
            b["dropDt"] = now_str(parse_dt(b["pickupDt"]) + datetime.timedelta(minutes=float(b["minutes"])))
        return b

    def has_drop(self, b):
        return bool(b["dropLat"] or b["dropLong"])

    def invoice(self, b):
        """The invoice fields computed from the stored trip."""
        km = b["km"]
        if km is None:
            km = 0.0
        minutes = b["minutes"] if b["minutes"] is not None else 0.0
        if b["tripId"] not in (None, "", 0, "0") and self.find_trip(b["tripId"]):
            meter = float(self.find_trip(b["tripId"])["trip_price"])
        else:
            t = self.service_type(b["typeId"]) or self.service_types[0]
            meter = float(t["basefare"]) + float(t["price_per_km"]) * km + float(t["price_per_min"]) * minutes
            if b["status"] == "9":
                meter = max(meter, float(t["min_fare"]))
            elif b["status"] in ("4", "5"):
                meter = 0.0
        meter = round(meter)
        base = meter + b["parking"] + b["toll"] + b["airport"]
        c = b["coupon"]
        if c and c.get("discountCalculator") == "price":
            fee = min(float(c["value"]), base)
            discount = {"type": "price", "value": str(c["value"]), "fee": money(fee), "depiction": c.get("depiction", "")}
        elif c and c.get("discountCalculator") == "percent":
            fee = base * (100 - float(c["value"])) / 100.0
            discount = {"type": "percent", "value": str(c["value"]), "fee": money(fee), "depiction": c.get("depiction", "")}
        else:
            fee = 0.0
            discount = {"type": "none", "value": "0", "fee": money(0), "depiction": ""}
        fare = round(base - fee, 2)
        tip = round(fare * b["tipPct"] / 100.0, 2) if b["tipPct"] else None
        amount = fare + (tip or 0)
        hours = minutes / 60.0
        return dict(meterFee=money(meter), parkingFee=money(b["parking"]), tollFee=money(b["toll"]),
                    airportFee=money(b["airport"]), discount=discount, fare=money(fare),
                    tip=money(tip) if tip is not None else "", amount=money(amount), dis=money(km),
                    avgSpeed=money(km / hours if hours > 0 else 0),
                    dur="%dH : %dM" % (int(minutes) // 60, int(round(minutes)) % 60),
                    pickupDt=b["pickupDt"], dropDt=b["dropDt"])

    def booking_fields(self, b):
        """The union AppointmentDetails and InvoiceResponse read from getAppointmentDetails."""
        d = self.drivers.get(b["driver"], {})
        out = dict(bid=str(b["bid"]), apptDt=b["apptDt"], status=b["status"], payStatus=b["payStatus"],
                   payType=b["payType"], addr1=b["addr1"], addr2=b["addr2"], pickLat=str(b["pickLat"]),
                   pickLong=str(b["pickLong"]), dropAddr1=b["dropAddr1"], dropAddr2=b["dropAddr2"],
                   dropLat=str(b["dropLat"]) if self.has_drop(b) else "",
                   dropLong=str(b["dropLong"]) if self.has_drop(b) else "",
                   share="%s/share/%d" % (BASE_URL[0], b["bid"]), chn=d.get("chn", ""), email=b["driver"],
                   mobile=d.get("mobile", ""), ltg="%s,%s" % (d.get("lat", 0), d.get("lng", 0)),
                   plateNo=d.get("plateNo", ""), model=d.get("model", ""), fName=d.get("fName", ""),
                   lName=d.get("lName", ""), pPic=driver_pic(d), r=d.get("rating", ""),
                   typeId=b["typeId"], tripId=str(b["tripId"] or ""))
        out.update(self.invoice(b))
        return out

    def history_fields(self, b):
        """One AppointmentDetail row of getSlaveAppointments."""
        d = self.drivers.get(b["driver"], {})
        code = b["status"]
        if code == "9":
            text = "Completed, Payment done" if b["payStatus"] == "1" else "Completed, Payment not done"
        elif code == "5":
            text = "Driver cancelled the appointment on " + b["apptDt"]
        else:
            text = STATUS_TEXT.get(code, "Status unavailable")
        inv = self.invoice(b)
        return dict(bid=str(b["bid"]), apntDt=b["apptDt"], email=b["driver"], statCode=code, status=text,
                    payStatus=b["payStatus"], payType=b["payType"], addr1=b["addr1"], dropAddr1=b["dropAddr1"],
                    fName=d.get("fName", ""), lName=d.get("lName", ""), pPic=driver_pic(d),
                    amount=inv["amount"])

    def publish_status(self, b, a, **fields):
        """Publishes a booking status message a:5..a:9 on the passenger's own channel."""
        p = self.passengers[b["pid"]]
        msg = {"a": a, "bid": str(b["bid"])}
        msg.update(fields)
        self.pubsub.publish(p["chn"], msg)
        # the same news as a push (GCM stand-in outbox); a cancelled later booking also drops its
        # reminder (action 10)
        d = self.drivers.get(b["driver"], {})
        action = "10" if (a == 5 and b["later"]) else str(a)
        self.pushes.setdefault(b["pid"], []).append(
            {"action": action, "t": "1", "payload": PUSH_TEXT[a], "e": b["driver"], "bid": str(b["bid"]),
             "dt": b["apptDt"], "sname": d.get("fName", ""), "ph": d.get("mobile", ""),
             "ltg": "%s,%s" % (d.get("lat", 0), d.get("lng", 0))})


PUSH_TEXT = {5: "Driver cancelled this booking.", 6: "Driver is on the way", 7: "Driver arrived",
             8: "Booking started", 9: "Completed, Payment not done"}
BASE_URL = ["http://127.0.0.1:8089"]   # updated from the Host header of each plain-HTTP request


def driver_pic(d):
    return "%s/img/driver/%s.png" % (BASE_URL[0], d.get("chn", "driver")) if d else ""


# ----------------------------------------------------------------------------------------------
# PubNub (the REST calls of the 3.7.x client)
# ----------------------------------------------------------------------------------------------

class PubSub:
    """Channels with time-tokened messages; subscribe long-polls until something newer exists."""

    LONG_POLL_SECONDS = 30
    START_GRACE_SECONDS = 5     # a first subscribe (time token 0) also gets the last few seconds

    def __init__(self, store):
        self.store = store
        self.messages = []       # (timetoken, channel, message)
        self.last_tt = 0
        self.delivered = {}      # client uuid -> newest time token it has been sent

    def clear(self):
        self.messages = []
        self.delivered = {}

    def got(self, uuid, tt):
        with self.store.lock:
            if uuid and tt > self.delivered.get(uuid, 0):
                self.delivered[uuid] = tt

    def new_tt(self):
        tt = max(int(time.time() * 10_000_000), self.last_tt + 1)
        self.last_tt = tt
        return tt

    def publish(self, channel, message):
        with self.store.lock:
            tt = self.new_tt()
            self.messages.append((tt, channel, message))
            if len(self.messages) > 5000:
                del self.messages[:1000]
            self.store.cond.notify_all()
        log("pubnub publish [%s] %s" % (channel, json.dumps(message, ensure_ascii=False)))
        if channel == self.store.config["serverChannel"]:
            dispatch(self.store, message)
        return tt

    def subscribe(self, channels, tt, uuid):
        """Messages on the channels newer than time token tt, and the time token to go on with.
        Waits (long poll) until something comes; a first subscribe (tt 0) gets a time token at once."""
        channels = [c for c in channels if c and not c.endswith("-pnpres")]
        deadline = time.time() + self.LONG_POLL_SECONDS
        with self.store.lock:
            if tt == 0:
                # what this client (uuid) already got is not sent again; what it may have missed
                # while it changed its channels is
                start = int((time.time() - self.START_GRACE_SECONDS) * 10_000_000)
                seen = self.delivered.get(uuid)
                if seen and seen > start - 120 * 10_000_000:
                    start = seen
                return [], max(start, 1)
            self.got(uuid, tt)
            while True:
                found = [(t, c, m) for (t, c, m) in self.messages if t > tt and c in channels]
                if found:
                    return found, found[-1][0]
                left = deadline - time.time()
                if left <= 0:
                    return [], tt
                self.store.cond.wait(left)


def dispatch(store, msg):
    """The dispatcher: a passenger's a:1/a:3 on the server channel gets a:2 on its own channel."""
    if not isinstance(msg, dict) or str(msg.get("a")) not in ("1", "3"):
        return
    chn = msg.get("chn")
    lat, lng = to_float(msg.get("lt")), to_float(msg.get("lg"))
    if not chn or lat is None or lng is None:
        return
    cfg = store.config
    with store.lock:
        area = cfg["serviceArea"]
        types, mas_arr = [], []
        if haversine_km(lat, lng, area["lat"], area["lng"]) <= area["radiusKm"]:
            for t in store.service_types:
                near = []
                for d in store.drivers.values():
                    if str(d["typeId"]) != str(t["type_id"]) or not d.get("online", True) or store.driver_busy(d["email"]):
                        continue
                    km = haversine_km(lat, lng, d["lat"], d["lng"])
                    if km <= cfg["nearbyRadiusKm"]:
                        near.append((km, d))
                near.sort(key=lambda x: x[0])
                types.append(copy.deepcopy(t))
                mas_arr.append({"tid": str(t["type_id"]), "mas": [
                    {"e": d["email"], "chn": d["chn"], "lt": d["lat"], "lg": d["lng"], "d": "%.1f" % (km * 1000)}
                    for km, d in near[:cfg["nearbyLimit"]]]})
        reply = {"a": 2, "types": types, "masArr": mas_arr, "appVersion": copy.deepcopy(cfg["appVersion"])}
    store.pubsub.publish(chn, reply)


def publish_move(store, d, bid=None):
    """A driver's a:4 on its own channel (and on the passenger's channel when it serves a booking)."""
    msg = {"a": 4, "chn": d["chn"], "lt": str(d["lat"]), "lg": str(d["lng"]), "n": d["fName"] + " " + d["lName"],
           "tp": str(d["typeId"])}
    if bid is not None:
        msg["bid"] = str(bid)
    store.pubsub.publish(d["chn"], msg)
    if bid is not None:
        b = store.bookings.get(int(bid))
        if b:
            store.pubsub.publish(store.passengers[b["pid"]]["chn"], msg)


# ----------------------------------------------------------------------------------------------
# backend operations: POST /services.php/<op>
# ----------------------------------------------------------------------------------------------

OPS = {}


def op(name, auth=True, need=()):
    def wrap(fn):
        OPS[name] = (fn, auth, need)
        return fn
    return wrap


def authed(store, form):
    token, dev = form.get("ent_sess_token"), form.get("ent_dev_id")
    if not token or not dev:
        raise Reply(7, MSG_TOKEN_INVALID)
    s = store.sessions.get(token)
    if not s:
        raise Reply(6, MSG_TOKEN_EXPIRED)
    if s["deviceId"] != dev:
        raise Reply(7, MSG_TOKEN_INVALID)
    return store.passengers[s["pid"]]


@op("slaveLogin", auth=False)
def op_login(store, form, p):
    email, password = form.get("ent_email", "").strip(), form.get("ent_password", "")
    if not email or not password or not form.get("ent_dev_id"):
        raise Reply(1, MSG_MISSING)
    p = store.passenger_by_email(email)
    if not p or p["password"] != password:
        raise Reply(8, MSG_BAD_LOGIN)
    token = secrets.token_hex(16)
    store.sessions[token] = {"pid": p["id"], "deviceId": form["ent_dev_id"],
                             "pushToken": form.get("ent_push_token", "")}
    return ok(9, "Login completed !", token=token, chn=p["chn"], serverChn=store.config["serverChannel"],
              currency=store.config["currencySymbol"], email=p["email"], fName=p["fName"], lName=p["lName"],
              mobile=p["mobile"], pPic="%s/img/passenger/%s.png" % (BASE_URL[0], p["id"]), coupon=p.get("referral", ""))


@op("checkSession")
def op_check_session(store, form, p):
    return ok(73, "Session available.")


@op("logout", need=("ent_submit",))
def op_logout(store, form, p):
    store.sessions.pop(form["ent_sess_token"], None)
    return ok(29, "Logged out !")


@op("getProfile")
def op_get_profile(store, form, p):
    return ok(33, "Got the details !", fName=p["fName"], lName=p["lName"], email=p["email"], phone=p["mobile"],
              pPic="%s/img/passenger/%s.png" % (BASE_URL[0], p["id"]))


@op("updateProfile", need=("ent_first_name", "ent_last_name", "ent_email", "ent_phone"))
def op_update_profile(store, form, p):
    first, last = form["ent_first_name"].strip(), form["ent_last_name"].strip()
    email, phone = form["ent_email"].strip(), form["ent_phone"].strip()
    if not first or not email or not phone:
        raise Reply(1, MSG_MISSING)
    other = store.passenger_by_email(email)
    if other and other is not p:
        raise Reply(2, "Email already registered, choose other.")
    p.update(fName=first, lName=last, email=email, mobile=phone)
    return ok(54, "Profile updated !")


@op("getSystemConfig", auth=False)
def op_system_config(store, form, p):
    cfg = store.config
    service = [{"typeId": int(t["type_id"]), "charteredNow": t["chartered_now"], "charteredLater": t["chartered_later"],
                "meteredNow": t["metered_now"], "meteredLater": t["metered_later"],
                "estimatedNow": t["estimated_now"], "estimatedLatter": t["estimated_latter"]}
               for t in store.service_types]
    trips = [{"title": t["title"], "filename": ("%s/trips/%s.json" % (BASE_URL[0], t["file"])) if t["file"] else ""}
             for t in store.seed["tripTypes"]]
    return ok(0, "Got the details !", data=[
        {"name": "serviceType", "result": service},
        {"name": "paymentType", "result": copy.deepcopy(store.seed["paymentTypes"])},
        {"name": "tripType", "result": trips},
        {"name": "appVersion", "result": copy.deepcopy(cfg["appVersion"])},
        {"name": "requestBookingWaitTime", "result": cfg["requestBookingWaitTime"]},
    ])


@op("fareCalculator", auth=False,
    need=("ent_type_id", "ent_curr_lat", "ent_curr_long", "ent_from_lat", "ent_from_long", "ent_to_lat", "ent_to_long"))
def op_fare(store, form, p):
    t = store.service_type(form["ent_type_id"])
    pts = [to_float(form[k]) for k in ("ent_curr_lat", "ent_curr_long", "ent_from_lat", "ent_from_long",
                                        "ent_to_lat", "ent_to_long")]
    if t is None:
        raise Reply(42, "Driver type unavailable.")
    if None in pts:
        raise Reply(1, MSG_MISSING)
    km = haversine_km(pts[2], pts[3], pts[4], pts[5])
    minutes = km / store.config["speedKmh"] * 60
    fare = max(float(t["min_fare"]), float(t["basefare"]) + float(t["price_per_km"]) * km + float(t["price_per_min"]) * minutes)
    return ok(21, "Got the details !", dis=money(km), fare=money(round(fare)),
              curDis=money(haversine_km(pts[0], pts[1], pts[2], pts[3])))


def order_key(form):
    return (form.get("ent_lat", ""), form.get("ent_long", ""), form.get("ent_later_dt", ""), form.get("ent_wrk_type", ""))


@op("liveBooking", need=("ent_wrk_type", "ent_addr_line1", "ent_lat", "ent_long", "ent_payment_type", "ent_zipcode",
                         "ent_extra_notes", "ent_dri_email", "ent_card_id", "ent_later_dt"))
def op_live_booking(store, form, p):
    lat, lng = to_float(form["ent_lat"]), to_float(form["ent_long"])
    if lat is None or lng is None or not form["ent_wrk_type"].strip():
        raise Reply(1, MSG_MISSING)
    later_text = form["ent_later_dt"].strip()
    later_dt = parse_dt(later_text) if later_text else None
    if later_text and later_dt is None:
        raise Reply(70, "Booking date or time not found.")
    d = store.drivers.get(form["ent_dri_email"].strip())
    if d is None:
        raise Reply(41, "Driver unavailable.")
    key = order_key(form)
    now = time.time()
    store.cancelled_orders = [c for c in store.cancelled_orders if c[2] > now]
    if any(c[0] == p["id"] and c[1] == key for c in store.cancelled_orders):
        raise Reply(75, "Booking request cancelled !")
    if not d.get("online", True) or str(d["typeId"]) != form["ent_wrk_type"].strip() or \
            (later_dt is None and store.driver_busy(d["email"])):
        raise Reply(71, MSG_BUSY)
    answer = d.get("answer", "accept")
    until = time.time() + float(d.get("delay") or 0)
    while time.time() < until:
        store.cond.wait(until - time.time())
    if answer == "wait":
        offer = {"pid": p["id"], "driver": d["email"], "answer": None, "key": key}
        store.offers.append(offer)
        deadline = time.time() + float(store.config.get("offerWaitSeconds", 50))
        while offer["answer"] is None and time.time() < deadline:
            store.cond.wait(deadline - time.time())
        if offer in store.offers:
            store.offers.remove(offer)
        answer = offer["answer"] or "refuse"
        if answer == "cancelled":
            raise Reply(75, "Booking request cancelled !")
    if answer != "accept":
        raise Reply(71, MSG_BUSY)
    # the driver accepted: store the booking
    coupon = None
    try:
        codes = json.loads(form.get("ent_couponList") or "[]")
    except ValueError:
        codes = []
    today = datetime.date.today().strftime("%Y-%m-%d")
    for c in p["coupons"]:
        if c["code"] in codes and not c["isUsed"] and c["startDay"][:10] <= today <= c["endDay"][:10]:
            c["isUsed"] = True
            coupon = copy.deepcopy(c)
            break
    drop_lat, drop_lng = to_float(form.get("ent_drop_lat")), to_float(form.get("ent_drop_long"))
    trip_id = (form.get("trip_id") or "").strip() or None
    b = store._new_booking(
        bid=store.next_bid, pid=p["id"], driver=d["email"],
        apptDt=now_str(later_dt) if later_dt else now_str(), later=later_dt is not None, status="2",
        payType=form["ent_payment_type"].strip() or "2", typeId=form["ent_wrk_type"].strip(),
        addr1=form["ent_addr_line1"], addr2=form.get("ent_addr_line2", ""), pickLat=lat, pickLong=lng,
        dropAddr1=form.get("ent_drop_addr_line1", "") if drop_lat is not None else "",
        dropAddr2=(form.get("ent_drop_addr_line2", "") or "").strip(),
        dropLat=drop_lat or 0, dropLong=drop_lng or 0, tripId=int(trip_id) if trip_id and trip_id.isdigit() else trip_id,
        coupon=coupon, thoroughfare=form.get("ent_thoroughfare", ""))
    # one booking per driver and date: a second one in the same second moves on by a second
    while any(x["driver"] == b["driver"] and x["apptDt"] == b["apptDt"] for x in store.bookings.values()):
        b["apptDt"] = now_str(parse_dt(b["apptDt"]) + datetime.timedelta(seconds=1))
    store.bookings[b["bid"]] = b
    store.next_bid += 1
    log("booking %d accepted by %s for %s" % (b["bid"], d["email"], p["email"]))
    if b["later"]:
        return ok(78, "Thanks for the booking ! We will get the best possible cab and send you the booking details shortly !",
                  bid=str(b["bid"]), apptDt=b["apptDt"], email=d["email"], rating=d["rating"])
    return ok(39, "Request submitted, you will get a confirmation message when driver responds!",
              bid=str(b["bid"]), apptDt=b["apptDt"], email=d["email"], rating=d["rating"])


@op("cancelAppointmentRequest")
def op_cancel_request(store, form, p):
    mine = [o for o in store.offers if o["pid"] == p["id"] and o["answer"] is None]
    for o in mine:
        o["answer"] = "cancelled"
        store.cancelled_orders.append((p["id"], o["key"], time.time() + 60))
    store.cond.notify_all()
    if not mine:
        raise Reply(62, MSG_NOT_FOUND)
    return ok(76, "Booking request cancelled !")


@op("getAppointmentDetails", need=("ent_email", "ent_appnt_dt"))
def op_appointment_details(store, form, p):
    b = store.booking_of(p["id"], form["ent_appnt_dt"], form["ent_email"])
    if b is None:
        raise Reply(62, MSG_NOT_FOUND)
    return ok(21, "Got the details !", **store.booking_fields(b))


@op("cancelAppointment", need=("ent_appnt_dt", "ent_dri_email"))
def op_cancel_appointment(store, form, p):
    b = store.booking_of(p["id"], form["ent_appnt_dt"], form["ent_dri_email"])
    if b is None:
        raise Reply(62, MSG_NOT_FOUND)
    if b["status"] not in ("1", "2", "6", "7"):
        raise Reply(44, "You can not cancel an rejected appointment." if b["status"] in ("4", "5")
                    else "Invalid status, cannot update.")
    b["status"], b["payStatus"] = "4", "2"
    if b["coupon"]:
        for c in p["coupons"]:
            if c["code"] == b["coupon"]["code"]:
                c["isUsed"] = False
    return ok(42, "Booking cancelled.", bid=str(b["bid"]), apptDt=b["apptDt"], email=b["driver"])


@op("getSlaveAppointments", need=("ent_email", "ent_appnt_dt"))
def op_history(store, form, p):
    month = form["ent_appnt_dt"].strip()[:7]
    if not re.match(r"^\d{4}-\d{2}$", month):
        raise Reply(1, MSG_MISSING, appointments=[])
    days = {}
    for b in sorted(store.bookings.values(), key=lambda b: b["apptDt"]):
        if b["pid"] == p["id"] and b["apptDt"].startswith(month):
            days.setdefault(b["apptDt"][:10], []).append(store.history_fields(b))
    if not days:
        raise Reply(30, "No bookings for this month.")
    return ok(31, "Got Bookings !", appointments=[{"date": k, "appt": v} for k, v in sorted(days.items())])


@op("updateTip", need=("ent_tip", "ent_booking_id"))
def op_update_tip(store, form, p):
    try:
        pct = int(float(form["ent_tip"]))
        b = store.bookings.get(int(float(form["ent_booking_id"])))
    except ValueError:
        raise Reply(1, MSG_MISSING)
    if b is None or b["pid"] != p["id"] or b["status"] != "9" or b["payStatus"] == "1" or not 0 <= pct <= 100:
        raise Reply(80, "No appointment available to update tip currently")
    b["tipPct"] = pct
    inv = store.invoice(b)
    return ok(81, "Tip updated, thank you.", tip=inv["tip"], amount=inv["amount"], fare=inv["fare"])


@op("reportDispute", need=("ent_appnt_dt", "ent_report_msg"))
def op_dispute(store, form, p):
    msg = form["ent_report_msg"].strip()
    b = store.booking_of(p["id"], form["ent_appnt_dt"])
    if b is None or not msg:
        raise Reply(83, "Dispute reporting failed.")
    b["dispute"] = {"msg": msg, "at": now_str()}
    return ok(82, "Dispute reported.")


@op("payForBooking", need=("ent_appnt_dt",))
def op_pay(store, form, p):
    b = store.booking_of(p["id"], form["ent_appnt_dt"])
    if b is None:
        raise Reply(62, MSG_NOT_FOUND)
    if b["status"] != "9":
        raise Reply(84, "Please make sure job is started.")
    if b["payStatus"] == "1":
        raise Reply(85, "Booking already completed !")
    amount = float(store.invoice(b)["amount"])
    if b["payType"] != "1" or amount <= 0:
        b["payStatus"] = "1"
        b["payResult"] = {"by": "cash", "at": now_str()}
        return ok(86, "Payment completed.", tradeNo="", skipCreditCard=True)
    trade = "LM%d%s" % (b["bid"], format(int(time.time() * 1000), "x").upper())[:20]
    b["tradeNo"] = trade
    store.trades[trade] = b["bid"]
    return ok(87, "Payment done for the journey.", tradeNo=trade, skipCreditCard=False)


@op("updateOrderRes", need=("ent_tradeno", "ent_msg"))
def op_order_result(store, form, p):
    bid = store.trades.get(form["ent_tradeno"].strip())
    b = store.bookings.get(bid) if bid else None
    if b is None or b["pid"] != p["id"]:
        raise Reply(62, MSG_NOT_FOUND)
    try:
        res = json.loads(form["ent_msg"])
    except ValueError:
        res = {}
    b["payResult"] = res
    if str(res.get("RtnCode")) == "1":
        b["payStatus"] = "1"
        return ok(86, "Payment completed.")
    return ok(88, "Status updated.")


@op("updateSlaveReview", need=("ent_dri_email", "ent_appnt_dt", "ent_rating_num"))
def op_review(store, form, p):
    b = store.booking_of(p["id"], form["ent_appnt_dt"], form["ent_dri_email"])
    if b is None:
        raise Reply(62, MSG_NOT_FOUND)
    try:
        rating = int(float(form["ent_rating_num"]))
    except ValueError:
        raise Reply(1, MSG_MISSING)
    if not 0 <= rating <= 5:
        raise Reply(1, MSG_MISSING)
    b["review"] = {"rating": rating, "msg": form.get("ent_review_msg", ""), "at": now_str()}
    d = store.drivers.get(b["driver"])
    if d is not None and rating > 0:
        d["reviews"].append(rating)
        d["rating"] = "%.1f" % ((float(d["rating"]) * 10 + sum(d["reviews"])) / (10 + len(d["reviews"])))
    return ok(77, "Review updated !")


def wallet(store, p):
    today = datetime.date.today().strftime("%Y-%m-%d")
    groups = {"canUse": [], "expired": [], "used": []}
    for c in p["coupons"]:
        if c["isUsed"]:
            groups["used"].append(c)
        elif c["endDay"][:10] < today:
            groups["expired"].append(c)
        else:
            groups["canUse"].append(c)
    return [{"type": k, "list": copy.deepcopy(v)} for k, v in groups.items()]


@op("getCouponFromSelf", need=("ent_email",))
def op_coupons_self(store, form, p):
    return ok(91, "Valid coupon", data=wallet(store, p))


@op("getCouponFromSource", need=("ent_email", "couponCode"))
def op_redeem(store, form, p):
    code = form["couponCode"].strip()
    if not code:
        raise Reply(1, MSG_MISSING)
    src = next((r for r in store.seed["redeemCodes"] if r["code"].lower() == code.lower()), None)
    if src is None or src["validDays"] < 0:
        raise Reply(90, "Coupon expired or not available currently")
    if src["code"] in p["redeemed"]:
        raise Reply(92, "You have already redeemed this code.")
    p["redeemed"].append(src["code"])
    n = 3000 + sum(len(x["coupons"]) for x in store.passengers.values())
    today = datetime.date.today()
    c = {"couponNo": "C%d" % n, "code": "CP%d" % n, "value": src["value"], "currency": store.config["currencySymbol"],
         "discountCalculator": src["discountCalculator"], "depiction": src["depiction"],
         "startDay": today.strftime("%Y-%m-%d") + " 00:00:00",
         "endDay": (today + datetime.timedelta(days=src["validDays"])).strftime("%Y-%m-%d") + " 23:59:59",
         "isUsed": False}
    p["coupons"].insert(0, c)
    return ok(91, "Valid coupon", data=[copy.deepcopy(c)])


@op("getBookingID")
def op_booking_ids(store, form, p):
    now = now_str()
    data = [{"apntDt": b["apptDt"], "booking_id": str(b["bid"])}
            for b in sorted(store.bookings.values(), key=lambda b: b["apptDt"])
            if b["pid"] == p["id"] and b["later"] and b["status"] in ("1", "2") and b["apptDt"] > now]
    return ok(31, "Got Bookings !", data=data)


@op("getBookingDetail", need=("ent_bookingID",))
def op_booking_detail(store, form, p):
    try:
        b = store.bookings.get(int(form["ent_bookingID"]))
    except ValueError:
        b = None
    if b is None or b["pid"] != p["id"]:
        raise Reply(62, MSG_NOT_FOUND)
    out = ok(21, "Got the details !", addr1=b["addr1"], addr2=b["addr2"], dropAddr1=b["dropAddr1"],
             dropAddr2=b["dropAddr2"], bid=str(b["bid"]), apptDt=b["apptDt"])
    t = store.find_trip(b["tripId"]) if b["tripId"] not in (None, "") else None
    if t:
        out["trip"] = {"trip_id": t["trip_id"], "title": t["trip_title"], "price": t["trip_price"],
                       "content": t["trip_content"], "location": list(t["trip_location"]), "hour": t["trip_hour"]}
    return out


# ----------------------------------------------------------------------------------------------
# control: POST /control/<cmd> lets a test play the driver
# ----------------------------------------------------------------------------------------------

CONTROLS = {}


def control(name):
    def wrap(fn):
        CONTROLS[name] = fn
        return fn
    return wrap


def ctl_booking(store, args, statuses=None):
    """The booking named by bid, or else the latest one in one of the given statuses."""
    if args.get("bid"):
        b = store.bookings.get(int(float(args["bid"])))
        if b is None:
            raise ValueError("no booking %s" % args["bid"])
        return b
    cands = [b for b in store.bookings.values() if statuses is None or b["status"] in statuses]
    if args.get("email"):
        p = store.passenger_by_email(args["email"])
        cands = [b for b in cands if p and b["pid"] == p["id"]]
    if not cands:
        raise ValueError("no booking in status %s" % (statuses,))
    return max(cands, key=lambda b: b["bid"])


def set_pos(store, d, args, default=None):
    lat, lng = to_float(args.get("lat")), to_float(args.get("lng"))
    if lat is not None and lng is not None:
        d["lat"], d["lng"] = lat, lng
    elif default is not None:
        d["lat"], d["lng"] = default


def booking_view(store, b):
    v = store.booking_fields(b)
    v.update(passenger=store.passengers[b["pid"]]["email"], later=b["later"], dispute=b["dispute"],
             review=b["review"], tradeNo=b["tradeNo"], payResult=b["payResult"])
    return v


@control("reset")
def c_reset(store, args):
    store.reset()
    return {"reset": True}


@control("state")
def c_state(store, args):
    return {"drivers": list(store.drivers.values()),
            "passengers": [{k: v for k, v in p.items() if k != "password"} for p in store.passengers.values()],
            "bookings": [booking_view(store, b) for b in sorted(store.bookings.values(), key=lambda b: b["bid"])],
            "offers": [dict(o, key=list(o["key"])) for o in store.offers],
            "config": store.config}


@control("driver")
def c_driver(store, args):
    """Sets a driver's answer (accept|refuse|wait), delay, online flag and position."""
    d = store.drivers.get(args.get("email", ""))
    if d is None:
        raise ValueError("unknown driver %s" % args.get("email"))
    if args.get("answer"):
        if args["answer"] not in ("accept", "refuse", "wait"):
            raise ValueError("answer is accept, refuse or wait")
        d["answer"] = args["answer"]
    if "delay" in args:
        d["delay"] = float(args["delay"] or 0)
    if "online" in args:
        d["online"] = str(args["online"]).lower() in ("1", "true", "yes", "on")
    set_pos(store, d, args)
    return {"driver": d}


@control("respond")
def c_respond(store, args):
    """Answers a waiting liveBooking offer (driver in "wait" mode): answer=accept|refuse."""
    answer = args.get("answer", "accept")
    if answer not in ("accept", "refuse"):
        raise ValueError("answer is accept or refuse")
    offers = [o for o in store.offers if o["answer"] is None and (not args.get("email") or o["driver"] == args["email"])]
    if not offers:
        raise ValueError("no waiting offer")
    offers[0]["answer"] = answer
    store.cond.notify_all()
    return {"offer": dict(offers[0], key=list(offers[0]["key"]))}


@control("setoff")
def c_setoff(store, args):
    b = ctl_booking(store, args, ("1", "2"))
    d = store.drivers[b["driver"]]
    set_pos(store, d, args)
    b["status"] = "6"
    store.publish_status(b, 6, lt=str(d["lat"]), lg=str(d["lng"]))
    return {"booking": booking_view(store, b)}


@control("move")
def c_move(store, args):
    """Moves a driver (email) or a booking's driver (bid) to lat,lng and publishes a:4."""
    b = None
    if args.get("bid") or not args.get("email"):
        b = ctl_booking(store, args, ("2", "6", "7", "8"))
        d = store.drivers[b["driver"]]
    else:
        d = store.drivers.get(args["email"])
        if d is None:
            raise ValueError("unknown driver %s" % args["email"])
        b = next((x for x in store.bookings.values() if x["driver"] == d["email"] and x["status"] in ("6", "7", "8")), None)
    if to_float(args.get("lat")) is None or to_float(args.get("lng")) is None:
        raise ValueError("lat and lng are needed")
    set_pos(store, d, args)
    if b is not None and b["status"] == "8":
        b["path"].append((d["lat"], d["lng"]))
    publish_move(store, d, b["bid"] if b is not None else None)
    return {"driver": d, "bid": b["bid"] if b else None}


@control("arrive")
def c_arrive(store, args):
    b = ctl_booking(store, args, ("2", "6"))
    d = store.drivers[b["driver"]]
    set_pos(store, d, args, (b["pickLat"], b["pickLong"]))
    b["status"] = "7"
    store.publish_status(b, 7, lt=str(d["lat"]), lg=str(d["lng"]))
    return {"booking": booking_view(store, b)}


@control("start")
def c_start(store, args):
    b = ctl_booking(store, args, ("2", "6", "7"))
    d = store.drivers[b["driver"]]
    set_pos(store, d, args)
    b["status"] = "8"
    b["startedAt"] = time.time()
    b["pickupDt"] = now_str()
    b["path"] = [(d["lat"], d["lng"])]
    store.publish_status(b, 8)
    return {"booking": booking_view(store, b)}


@control("cancel")
def c_cancel(store, args):
    """The driver cancels the booking (a:5)."""
    b = ctl_booking(store, args, ("1", "2", "6", "7"))
    b["status"], b["payStatus"] = "5", "2"
    p = store.passengers[b["pid"]]
    if b["coupon"]:
        for c in p["coupons"]:
            if c["code"] == b["coupon"]["code"]:
                c["isUsed"] = False
    store.publish_status(b, 5)
    return {"booking": booking_view(store, b)}


@control("invoice")
def c_invoice(store, args):
    """Ends the trip and raises the invoice (a:9): optional km, minutes, parking, toll, airport, lat, lng,
    pickupDt (when the ride began; else when the driver started it, or now)."""
    b = ctl_booking(store, args, ("2", "6", "7", "8"))
    d = store.drivers[b["driver"]]
    set_pos(store, d, args, (b["dropLat"], b["dropLong"]) if store.has_drop(b) else None)
    if b["status"] != "8" or not b["path"]:
        b["path"] = [(b["pickLat"], b["pickLong"])]
    if not b["path"] or b["path"][-1] != (d["lat"], d["lng"]):
        b["path"].append((d["lat"], d["lng"]))
    km = to_float(args.get("km"))
    if km is None:
        km = sum(haversine_km(*b["path"][i], *b["path"][i + 1]) for i in range(len(b["path"]) - 1))
    minutes = to_float(args.get("minutes"))
    if minutes is None:
        elapsed = (time.time() - b["startedAt"]) / 60 if b["startedAt"] else 0
        minutes = max(elapsed, km / store.config["speedKmh"] * 60)
    start = parse_dt(args.get("pickupDt")) or parse_dt(b["pickupDt"]) or datetime.datetime.now()
    b["pickupDt"] = now_str(start)
    b["dropDt"] = now_str(start + datetime.timedelta(minutes=minutes))
    b["km"], b["minutes"] = round(km, 2), round(minutes, 2)
    for k in ("parking", "toll", "airport"):
        if to_float(args.get(k)) is not None:
            b[k] = to_float(args[k])
    b["status"] = "9"
    store.publish_status(b, 9)
    return {"booking": booking_view(store, b)}


@control("config")
def c_config(store, args):
    """Sets the passenger app version getSystemConfig and a:2 report (passengerVersion=24)."""
    if args.get("passengerVersion"):
        for v in store.config["appVersion"]:
            if v["platform"] == "android":
                v["passenger"] = str(args["passengerVersion"])
    return {"config": store.config}


@control("push")
def c_push(store, args):
    """Queues a push (the extras GcmBroadcastReceiver reads) for a passenger (email)."""
    p = store.passenger_by_email(args.get("email", ""))
    if p is None:
        raise ValueError("unknown passenger %s" % args.get("email"))
    extras = {k: str(v) for k, v in args.items() if k != "email"}
    store.pushes.setdefault(p["id"], []).append(extras)
    return {"push": extras}


@control("pushes")
def c_pushes(store, args):
    """Returns and clears the pushes queued for a passenger (email)."""
    p = store.passenger_by_email(args.get("email", ""))
    if p is None:
        raise ValueError("unknown passenger %s" % args.get("email"))
    return {"pushes": store.pushes.pop(p["id"], [])}


# ----------------------------------------------------------------------------------------------
# Directions: GET /maps/api/directions/json
# ----------------------------------------------------------------------------------------------

def parse_latlng(text):
    m = re.match(r"^\s*(-?\d+(?:\.\d+)?)\s*,\s*(-?\d+(?:\.\d+)?)\s*$", text or "")
    return (float(m.group(1)), float(m.group(2))) if m else None


def dist_text(m):
    return "%d m" % m if m < 1000 else "%.1f km" % (m / 1000.0)


def dur_text(s):
    mins = max(1, int(round(s / 60.0)))
    if mins < 60:
        return "%d min%s" % (mins, "" if mins == 1 else "s")
    return "%d hour%s %d mins" % (mins // 60, "" if mins // 60 == 1 else "s", mins % 60)


def directions(store, query):
    o, dst = parse_latlng(query.get("origin")), parse_latlng(query.get("destination"))
    if not o or not dst:
        return {"status": "NOT_FOUND", "routes": [], "error_message": "origin and destination must be lat,lng"}
    speed = store.config["speedKmh"] / 3.6
    total_m = haversine_km(o[0], o[1], dst[0], dst[1]) * 1000
    n = max(1, min(10, int(total_m // 500) + 1))
    pts = [interpolate(o[0], o[1], dst[0], dst[1], i / n) for i in range(n + 1)]
    steps = []
    for i in range(n):
        m = haversine_km(pts[i][0], pts[i][1], pts[i + 1][0], pts[i + 1][1]) * 1000
        steps.append({"html_instructions": "Head on to point %d" % (i + 1),
                      "distance": {"value": int(round(m)), "text": dist_text(m)},
                      "duration": {"value": int(round(m / speed)), "text": dur_text(m / speed)},
                      "start_location": {"lat": pts[i][0], "lng": pts[i][1]},
                      "end_location": {"lat": pts[i + 1][0], "lng": pts[i + 1][1]},
                      "polyline": {"points": encode_polyline([pts[i], pts[i + 1]])},
                      "travel_mode": "DRIVING"})
    secs = total_m / speed
    lats, lngs = [p[0] for p in pts], [p[1] for p in pts]
    return {"status": "OK", "geocoded_waypoints": [], "routes": [{
        "summary": "Straight line",
        "bounds": {"northeast": {"lat": max(lats), "lng": max(lngs)}, "southwest": {"lat": min(lats), "lng": min(lngs)}},
        "copyrights": "Replacement server",
        "legs": [{"distance": {"value": int(round(total_m)), "text": dist_text(total_m)},
                  "duration": {"value": int(round(secs)), "text": dur_text(secs)},
                  "start_address": "%f,%f" % o, "end_address": "%f,%f" % dst,
                  "start_location": {"lat": o[0], "lng": o[1]}, "end_location": {"lat": dst[0], "lng": dst[1]},
                  "steps": steps}],
        "overview_polyline": {"points": encode_polyline(pts)},
        "warnings": [], "waypoint_order": []}]}


# ----------------------------------------------------------------------------------------------
# HTTP
# ----------------------------------------------------------------------------------------------

VERBOSE = [False]


def log(text):
    if VERBOSE[0]:
        sys.stderr.write("[stub] %s\n" % text)
        sys.stderr.flush()


class Handler(BaseHTTPRequestHandler):
    server_version = "ReplacementServer/1.0"
    store = None

    def log_message(self, fmt, *args):
        log("%s %s" % (self.address_string(), fmt % args))

    # -- output -----------------------------------------------------------------------------

    def send_body(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, (bytes, bytearray)):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        try:
            self.send_response(code)
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(body)))
            self.send_header("Cache-Control", "no-store")
            self.end_headers()
            self.wfile.write(body)
            self.wfile.flush()
            return True
        except (BrokenPipeError, ConnectionResetError, ssl.SSLError, OSError):
            return False

    # -- input ------------------------------------------------------------------------------

    def read_args(self):
        url = urllib.parse.urlsplit(self.path)
        args = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            raw = self.rfile.read(length).decode("utf-8", "replace")
            ctype = self.headers.get("Content-Type", "")
            if "json" in ctype or raw.lstrip().startswith("{"):
                try:
                    args.update({k: v for k, v in json.loads(raw).items()})
                except ValueError:
                    pass
            else:
                args.update({k: v[-1] for k, v in urllib.parse.parse_qs(raw, keep_blank_values=True).items()})
        return url.path, args

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def route(self):
        try:
            path, args = self.read_args()
            if not isinstance(self.connection, ssl.SSLSocket) and self.headers.get("Host"):
                BASE_URL[0] = "http://" + self.headers["Host"]
            parts = [urllib.parse.unquote(p) for p in path.split("/")]
            if path.startswith("/services.php/"):
                return self.backend(parts[2], args)
            if parts[1:2] in (["publish"], ["time"], ["v2"]):
                return self.pubnub(parts, args)
            if path == "/maps/api/directions/json":
                return self.send_body(200, directions(self.store, args))
            if parts[1] == "control" and len(parts) > 2:
                return self.control(parts[2], args)
            if parts[1] == "trips" and len(parts) == 3 and parts[2].endswith(".json"):
                return self.trips(parts[2][:-5])
            if parts[1] == "img" and path.endswith(".png"):
                return self.send_body(200, solid_png(path), "image/png")
            if parts[1] == "share" and len(parts) == 3:
                return self.share(parts[2])
            self.send_body(404, {"error": "not found", "path": path})
        except Exception as e:  # keep serving whatever one request did
            traceback.print_exc()
            self.send_body(500, {"error": str(e)})

    def backend(self, name, form):
        entry = OPS.get(name)
        if entry is None:
            return self.send_body(404, {"errNum": "404", "errFlag": "1", "errMsg": "Unknown operation " + name})
        fn, auth, need = entry
        log("op %s %s" % (name, {k: v for k, v in form.items() if k != "ent_password"}))
        store = self.store
        with store.lock:
            try:
                p = authed(store, form) if auth else None
                if any(k not in form for k in need):
                    raise Reply(1, MSG_MISSING)
                body = fn(store, form, p)
            except Reply as r:
                body = r.body
        log("-> %s" % json.dumps(body, ensure_ascii=False)[:400])
        self.send_body(200, body)

    def control(self, name, args):
        fn = CONTROLS.get(name)
        if fn is None:
            return self.send_body(404, {"ok": False, "error": "unknown control " + name, "controls": sorted(CONTROLS)})
        with self.store.lock:
            try:
                out = fn(self.store, args)
                out["ok"] = True
                code = 200
            except (ValueError, KeyError) as e:
                out, code = {"ok": False, "error": str(e)}, 400
        log("control %s %s -> %s" % (name, args, code))
        self.send_body(code, out)

    def trips(self, name):
        lst = self.store.seed["tripLists"].get(name)
        if lst is None:
            return self.send_body(404, {"error": "no trip list " + name})
        body = {"create_datetime": lst["create_datetime"], "url": "%s/img/trip/" % BASE_URL[0]}
        for i, t in enumerate(lst["trips"]):
            body[str(i)] = copy.deepcopy(t)
        self.send_body(200, body)

    def share(self, bid):
        b = self.store.bookings.get(int(bid)) if bid.isdigit() else None
        if b is None:
            return self.send_body(404, {"error": MSG_NOT_FOUND})
        with self.store.lock:
            f = self.store.booking_fields(b)
        self.send_body(200, {k: f[k] for k in ("bid", "status", "addr1", "dropAddr1", "fName", "lName", "plateNo",
                                               "model", "ltg")})

    # -- PubNub -----------------------------------------------------------------------------

    def pubnub(self, parts, args):
        ps = self.store.pubsub
        kind = parts[1]
        if kind == "time":
            with self.store.lock:
                tt = ps.new_tt()
            return self.send_body(200, [tt])
        if kind == "publish" and len(parts) >= 8:
            # /publish/<pub_key>/<sub_key>/<signature>/<channel>/<callback>/<message>
            channel = parts[5]
            text = "/".join(parts[7:])
            try:
                message = json.loads(text)
            except ValueError:
                message = text
            tt = ps.publish(channel, message)
            return self.send_body(200, [1, "Sent", str(tt)])
        if kind == "v2" and len(parts) >= 5 and parts[2] == "subscribe":
            # v2 (the 3.7.10 default): /v2/subscribe/<sub_key>/<channels>/<callback>?tt=<timetoken>&tr=<region>
            found, tt = ps.subscribe(parts[4].split(","), to_int(args.get("tt")), args.get("uuid", ""))
            if self.send_body(200, {"t": {"t": str(tt), "r": 1}, "m": [
                    {"a": "1", "f": 0, "i": "replacement-server", "k": parts[3], "c": c, "d": m,
                     "p": {"t": str(t), "r": 1}} for t, c, m in found]}) and found:
                ps.got(args.get("uuid", ""), tt)
            return
        if kind == "v2" and "presence" in parts:
            # /v2/presence/sub_key/<sub_key>/channel/<channels>/(leave|heartbeat)
            action = parts[-1] if parts[-1] in ("leave", "heartbeat") else "presence"
            body = {"status": 200, "message": "OK", "service": "Presence"}
            if action == "leave":
                body["action"] = "leave"
            return self.send_body(200, body)
        self.send_body(400, {"status": 400, "message": "Invalid request", "service": "Access Manager", "error": True})


# ----------------------------------------------------------------------------------------------
# certificate, servers, main
# ----------------------------------------------------------------------------------------------

def make_certificate(state_dir):
    """Self-signed certificate for 127.0.0.1/localhost, and trust.p12 (changeit) holding it."""
    os.makedirs(state_dir, exist_ok=True)
    cert, key, trust = (os.path.join(state_dir, n) for n in ("server-cert.pem", "server-key.pem", "trust.p12"))
    if not (os.path.exists(cert) and os.path.exists(key)):
        if not shutil.which("openssl"):
            sys.exit("openssl is needed to make the server certificate")
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                        "-days", "3650", "-subj", "/CN=127.0.0.1",
                        "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost"],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        if os.path.exists(trust):
            os.remove(trust)
    if not os.path.exists(trust) or os.path.getmtime(trust) < os.path.getmtime(cert):
        if not shutil.which("keytool"):
            sys.exit("keytool (a JDK) is needed to write trust.p12")
        if os.path.exists(trust):
            os.remove(trust)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "replacement-server", "-file", cert,
                        "-keystore", trust, "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return cert, key


class Server(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True
    request_queue_size = 64


class TLSServer(Server):
    def __init__(self, addr, handler, context):
        self.context = context
        super().__init__(addr, handler)

    def get_request(self):
        sock, addr = self.socket.accept()
        # the handshake runs in the request's own thread, on first read
        return self.context.wrap_socket(sock, server_side=True, do_handshake_on_connect=False), addr

    def finish_request(self, request, client_address):
        try:
            request.do_handshake()
        except (ssl.SSLError, OSError):
            return
        super().finish_request(request, client_address)


def main():
    ap = argparse.ArgumentParser(description="Replacement server for the passenger app (backend, PubNub, Directions).")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--http-port", type=int, default=8089)
    ap.add_argument("--https-port", type=int, default=8443)
    ap.add_argument("--state-dir", default="target/stub-server")
    ap.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
    ap.add_argument("--verbose", action="store_true", help="log every request to stderr")
    opts = ap.parse_args()
    VERBOSE[0] = opts.verbose

    cert, key = make_certificate(opts.state_dir)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)

    Handler.store = Store(opts.seed)
    BASE_URL[0] = "http://%s:%d" % (opts.host, opts.http_port)
    servers = [Server((opts.host, opts.http_port), Handler), TLSServer((opts.host, opts.https_port), Handler, ctx)]
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print("ready", flush=True)
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
