#!/usr/bin/env python3
"""Stand-in for the radio site live24.gr, for runs and tests on machines without it.

Builds the main page, a page per location and category, and a page per station from
stations.tsv beside this file. Serves as an HTTP proxy target: the program's JVM is started
with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so requests for http://live24.gr/...
arrive here with the full URL in the request line.

Usage: python3 stubs/site.py [port]   (default 8024)
"""
import html
import os
import sys
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import quote, unquote, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "stations.tsv")


def load():
	stations = []
	with open(DATA, encoding="utf-8") as f:
		for line in f:
			if line.strip() and not line.startswith("#"):
				name, stream, location, categories = line.rstrip("\n").split("\t")
				stations.append((name, stream, location, [c for c in categories.split(",") if c]))
	return stations


def link(href, title, css=""):
	return '<a class="%s" title="%s" href="%s">%s</a>' % (
		css, html.escape(title), html.escape(href), html.escape(title))


def main_page(stations):
	locations = sorted({s[2] for s in stations})
	categories = sorted({c for s in stations for c in s[3]})
	# The site ends the location block with one link that is not a location.
	items = [link("/location/" + quote(l, safe=""), l) for l in locations]
	items.append(link("/locations", "All locations"))
	cats = [link("/category/" + quote(c, safe=""), c) for c in categories]
	return ('<div id="submenu"><div class="row"><div class="items">%s</div>'
			'<div class="items">%s</div></div></div>') % ("".join(items), "".join(cats))


def list_page(stations, keep):
	rows = ["<li>%s %s</li>" % (html.escape(s[0]), link("/radio/%d" % i, "listen", "listen"))
			for i, s in enumerate(stations) if keep(s)]
	return '<ul id="leftRadioList">%s</ul>' % "".join(rows)


def station_page(station):
	return "<script>\nvar player = {\n\tstreamsrc: '%s',\n\tradioStationName: '%s'\n};\n</script>" % (
		station[1], station[0])


class Handler(BaseHTTPRequestHandler):

	def do_GET(self):
		stations = load()
		parts = unquote(urlsplit(self.path).path).strip("/").split("/", 1)
		body = None
		if parts == [""]:
			body = main_page(stations)
		elif parts[0] == "location" and len(parts) == 2:
			body = list_page(stations, lambda s: s[2] == parts[1])
		elif parts[0] == "category" and len(parts) == 2:
			body = list_page(stations, lambda s: parts[1] in s[3])
		elif parts[0] == "radio" and len(parts) == 2 and parts[1].isdigit() and int(parts[1]) < len(stations):
			body = station_page(stations[int(parts[1])])
		if body is None:
			self.send_error(404)
			return
		data = ("<html><body>%s</body></html>" % body).encode("utf-8")
		self.send_response(200)
		self.send_header("Content-Type", "text/html; charset=utf-8")
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)


if __name__ == "__main__":
	port = int(sys.argv[1]) if len(sys.argv) > 1 else 8024
	server = HTTPServer(("127.0.0.1", port), Handler)
	print("site stand-in on 127.0.0.1:%d" % port, flush=True)
	server.serve_forever()
