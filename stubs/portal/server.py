#!/usr/bin/env python3
# Stand-in for the business's stock portal and wallet API, which can't be had here: it answers
# the calls the app makes from seed.json and from what earlier calls recorded, all kept in
# memory while it runs. Python 3 standard library only.
# Start: python3 stubs/portal/server.py --port 8080   (prints "listening on http://127.0.0.1:<port>")
import argparse
import json
import secrets
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

SEED = json.loads((Path(__file__).parent / "seed.json").read_text())
USERS = {u["Username"]: u for u in SEED["users"]}
ACCOUNTS = list(SEED["accounts"])
ITEMS = {i["InventoryItemCode"]: i for i in SEED["inventory"]}
WALLETS = {w["AccountNumber"]: w for w in SEED["wallets"]}
TOKENS = {}      # token -> username
MOVES = []       # stock movements (StockMovement fields, plus _op and _cat)
TXNS = []        # wallet transactions (Transaction fields, plus _acct)
LOCK = threading.Lock()
ISO = "%Y-%m-%dT%H:%M:%S"
DIRECTION = {"Add": "in", "MakeSale": "out", "TransferStock": "out", "PackageStock": "in",
             "FeedCows": "out", "ReceiveMilkFromCows": "in"}


def result(ok, message, **extra):
    return dict(IsOkay=ok, Message=message, **extra)


def general(ok, message):
    return result(ok, message, ResultCode=0 if ok else 1)


def given(value):
    """A filter value, or None for the app's placeholders ("Select ...", empty)."""
    return None if not value or str(value).startswith("Select ") else value


def account_name(key):
    """The name of a known account matched by number or name, else the key itself."""
    return next((a["AccountName"] for a in ACCOUNTS if key in (a["AccountNumber"], a["AccountName"])), key)


def bounds(body, start, end):
    """Inclusive ISO bounds from "yyyy-MM-dd HH:mm" dates; an absent date bounds nothing."""
    def parse(s):
        try:
            return datetime.strptime(s, "%Y-%m-%d %H:%M")
        except (TypeError, ValueError):
            return None
    lo, hi = parse(body.get(start)), parse(body.get(end))
    return lo and lo.strftime(ISO), hi and hi.strftime("%Y-%m-%dT%H:%M:59")


def within(date, lo, hi):
    return (not lo or date >= lo) and (not hi or date <= hi)


def public(record):
    return {k: v for k, v in record.items() if not k.startswith("_")}


# ---- Authentication

def login(user, body, query):
    u = USERS.get(body.get("Username"))
    if not u or u["Password"] != body.get("Password"):
        return result(False, "Invalid username or password", Result=None)
    token = secrets.token_hex(16)
    TOKENS[token] = u["Username"]
    return result(True, "Login successful", Result={
        "Token": token, "Username": u["Username"], "PhoneNumber": u["PhoneNumber"],
        "EmailAddress": u["EmailAddress"],
        "AccountEntity": {"EntityName": u["EntityName"], "AccountEntityType": {"TypeName": u["TypeName"]}}})


# ---- Stock portal

def get_accounts(user, body, query):
    kind = query.get("accountTypeName", [None])[0]
    found = [{"AccountName": a["AccountName"], "AccountNumber": a["AccountNumber"]}
             for a in ACCOUNTS if a["Type"] == kind]
    if kind not in {a["Type"] for a in ACCOUNTS}:
        return result(False, "Unknown account type %s" % kind, Result=[])
    return result(True, "%d account(s)" % len(found), Result=found)


def get_inventory(user, body, query):
    category = query.get("category", [None])[0]
    found = [{"InvInventory": {"InventoryItemCode": i["InventoryItemCode"], "InventoryName": i["InventoryName"],
                               "InvInventoryCategory": {"CategoryName": i["CategoryName"]}},
              "SellingPrice": i["SellingPrice"], "BuyingPrice": i["BuyingPrice"]}
             for i in ITEMS.values() if i["CategoryName"] == category]
    if not found:
        return result(False, "Unknown category %s" % category, Result=[])
    return result(True, "%d item(s)" % len(found), Result=found)


def get_users(user, body, query):
    found = [{"Username": u["Username"], "PhoneNumber": u["PhoneNumber"], "EmailAddress": u["EmailAddress"]}
             for u in USERS.values()]
    return result(True, "%d user(s)" % len(found), Result=found)


def stock_operation(operation):
    def handle(user, body, query):
        lines = body.get("Stock") or []
        if not lines:
            return general(False, "No stock items were sent")
        for line in lines:
            if line.get("InventoryCode") not in ITEMS:
                return general(False, "Unknown inventory code %s" % line.get("InventoryCode"))
        account = body.get("Account") or {}
        location = body.get("Location") or {}
        other = account_name(account["AccountNumber"]) if account.get("AccountNumber") else account.get("AccountName")
        now = datetime.now().strftime(ISO)
        for line in lines:
            item = ITEMS[line["InventoryCode"]]
            quantity = float(line.get("Quantity") or 0)
            MOVES.append({
                "Username": user, "TransactionDate": now, "PhoneNumber": account.get("AccountPhone"),
                "QuantityIn": quantity if DIRECTION[operation] == "in" else 0.0,
                "QuantityOut": quantity if DIRECTION[operation] == "out" else 0.0,
                "Quantity": quantity, "Latitude": location.get("Lat", 0.0), "Longitude": location.get("Long", 0.0),
                "LocationAddress": location.get("Address"), "TransactionNarration": body.get("Narration"),
                "Total": float(line.get("Total") or 0), "Price": float(line.get("Price") or 0),
                "RecipientUsername": None, "OtherUsername": None, "OtherAccount": other,
                "InventoryName": item["InventoryName"], "TimeOfTheDay": body.get("TimeOfTheDay"),
                "InventoryItemCode": item["InventoryItemCode"], "_op": operation, "_cat": item["CategoryName"]})
        return general(True, "%d item(s) recorded for %s" % (len(lines), operation))
    return handle


def select(body, operation=None, item=None, account=None):
    lo, hi = bounds(body, "FromDate", "ToDate")
    category = given(body.get("Category"))
    account = account and account_name(account)
    return [m for m in MOVES if within(m["TransactionDate"], lo, hi)
            and (not operation or m["_op"] == operation)
            and (not category or m["_cat"] == category)
            and (not item or item in (m["InventoryName"], m["InventoryItemCode"]))
            and (not account or m["OtherAccount"] == account)]


def report_summary(user, body, query):
    item = given(body.get("AccountNumber"))
    moves = select(body, item=item)
    levels = {}
    for m in moves:
        level = levels.setdefault(m["InventoryItemCode"], {"StockCode": m["InventoryItemCode"],
                                                          "StockName": m["InventoryName"], "q": 0.0, "NetAmount": 0.0})
        sign = 1 if DIRECTION[m["_op"]] == "in" else -1
        level["q"] += m["QuantityIn"] - m["QuantityOut"]
        level["NetAmount"] += sign * m["Total"]
    nets = [dict(StockCode=l["StockCode"], StockName=l["StockName"], NetQuantity=int(round(l["q"])),
                 NetAmount=l["NetAmount"]) for l in levels.values()]
    return result(True, "%d movement(s)" % len(moves), Result={
        "AccountName": item or "All",
        "NetQuantity": sum(l["q"] for l in levels.values()),
        "NetAmount": sum(l["NetAmount"] for l in nets),
        "InventoryMovement": [public(m) for m in moves], "InventoryNetQuantities": nets})


def sales_report(user, body, query):
    moves = select(body, "MakeSale", account=given(body.get("AccountNumber")))
    return result(True, "%d sale(s)" % len(moves), Result=[
        {"User": m["Username"], "Date": m["TransactionDate"], "SaleType": m["TransactionNarration"],
         "QuantityIn": m["QuantityIn"], "QuantityOut": m["QuantityOut"], "Customer": m["OtherAccount"],
         "Inventory": m["InventoryName"], "Location": m["LocationAddress"], "Price": m["Price"], "Total": m["Total"]}
        for m in moves])


def packaging_report(user, body, query):
    moves = select(body, "PackageStock", item=given(body.get("InventoryName")),
                   account=given(body.get("AccountNumber")))
    return result(True, "%d packaging record(s)" % len(moves), Result=[
        {"Category": m["_cat"], "Date": m["TransactionDate"], "Item": m["InventoryName"],
         "Location": m["LocationAddress"], "Quantity": m["Quantity"], "User": m["Username"]} for m in moves])


def add_account(user, body, query):
    number = body.get("AccountNumber")
    if any(a["AccountNumber"] == number for a in ACCOUNTS):
        return general(False, "Account %s already exists" % number)
    ACCOUNTS.append({"AccountNumber": number, "AccountName": body.get("AccountName"),
                     "Type": "Cow" if body.get("MfsAccountTypeId") == 7 else "Float"})
    return general(True, "Account %s added" % number)


# ---- Wallet

def wallet_of(user):
    return next(w for w in WALLETS.values() if w["Username"] == user)


def record(wallet, narration, service, amount_in, amount_out):
    wallet["WalletBalance"] += amount_in - amount_out
    number = len(TXNS) + 1
    now = datetime.now()
    TXNS.append({"_acct": wallet["AccountNumber"], "ApprovalDate": now.strftime(ISO),
                 "ApprovalDateString": now.strftime("%d %b %Y %H:%M"), "ReceiptNumber": "RC%08d" % number,
                 "Narration": narration, "AmountIn": amount_in, "AmountOut": amount_out,
                 "AmountInString": "%.2f" % amount_in, "AmountOutString": "%.2f" % amount_out,
                 "RunningBalanceString": "%.2f" % wallet["WalletBalance"], "MadID": number,
                 "ServiceName": service, "ServiceAccountNo": wallet["AccountNumber"],
                 "BankReceiptNo": "", "BankTransactionNotificationID": 0})


def amount_of(body):
    try:
        amount = float(body.get("Amount"))
    except (TypeError, ValueError):
        return None
    return amount if amount > 0 else None


def dashboard(user, body, query):
    w = wallet_of(user)
    return result(True, "Dashboard loaded", ResultCode=0, Result={
        "AccountNumber": w["AccountNumber"], "WalletBalance": w["WalletBalance"], "UserName": user,
        "CanSetupMerchant": False})


def transactions(user, body, query):
    lo, hi = bounds(body, "StartDate", "EndDate")
    mine = wallet_of(user)["AccountNumber"]
    return [public(t) for t in TXNS if t["_acct"] == mine and within(t["ApprovalDate"], lo, hi)]


def wallet_move(kind):
    def handle(user, body, query):
        w, amount = wallet_of(user), amount_of(body)
        if amount is None:
            return general(False, "Amount must be a number above 0")
        if kind == "Load":
            record(w, "Wallet load", "Load", amount, 0.0)
            return general(True, "Load of %.2f done. New balance %.2f" % (amount, w["WalletBalance"]))
        if amount > w["WalletBalance"]:
            return general(False, "Insufficient balance")
        if kind == "Withdraw":
            record(w, "Wallet withdrawal", "Withdraw", 0.0, amount)
            return general(True, "Withdrawal of %.2f done. New balance %.2f" % (amount, w["WalletBalance"]))
        other = WALLETS.get(body.get("RecipientAccountNumber"))
        if other is None:
            return general(False, "Unknown recipient %s" % body.get("RecipientAccountNumber"))
        record(w, "Transfer to %s" % other["AccountNumber"], "Transfer", 0.0, amount)
        record(other, "Transfer from %s" % w["AccountNumber"], "Transfer", amount, 0.0)
        return general(True, "Transfer of %.2f to %s done. New balance %.2f"
                       % (amount, other["AccountNumber"], w["WalletBalance"]))
    return handle


# Routes by the path's ending, so any prefix before it (/App/, /Vendor/, /api/ ...) is ignored.
ROUTES = {("POST", "Authentication/Login"): login,
          ("GET", "StockOperation/GetAccounts"): get_accounts,
          ("GET", "StockOperation/GetInventory"): get_inventory,
          ("GET", "StockOperation/GetUsers"): get_users,
          ("POST", "StockOperation/RetrieveReportSummary"): report_summary,
          ("POST", "StockOperation/RetrieveSalesReport"): sales_report,
          ("POST", "StockOperation/RetrievePackagingReport"): packaging_report,
          ("POST", "Accounts/MeterAccount/Add"): add_account,
          ("GET", "Wallet/Dashboard"): dashboard,
          ("POST", "Wallet/Transactions"): transactions}
ROUTES.update({("POST", "StockOperation/" + op): stock_operation(op) for op in DIRECTION})
ROUTES.update({("POST", "Wallet/" + kind): wallet_move(kind) for kind in ("Withdraw", "Load", "Transfer")})


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def handle_call(self, method):
        url = urlsplit(self.path)
        path = "/" + url.path.strip("/")
        route = next((f for (m, end), f in ROUTES.items() if m == method and path.endswith("/" + end)), None)
        if route is None:
            return self.reply(404, b"Not found", "text/plain")
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}") if method == "POST" else {}
        except ValueError:
            body = {}
        auth = self.headers.get("Authorization") or ""
        with LOCK:
            user = TOKENS.get(auth[7:]) if auth.startswith("Bearer ") else None
            if user is None and route is not login:
                return self.reply(401, b"", "text/plain")
            answer = route(user, body if isinstance(body, dict) else {}, parse_qs(url.query))
        self.reply(200, json.dumps(answer).encode(), "application/json; charset=utf-8")

    def reply(self, status, data, kind):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass  # keep quiet: a test reading only our first line must not be blocked by a full pipe


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8080)
    server = ThreadingHTTPServer(("127.0.0.1", parser.parse_args().port), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
