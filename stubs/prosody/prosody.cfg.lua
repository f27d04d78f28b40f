-- Stand-in for the app's XMPP push server (IHOST2:5222), for tests and manual runs: a Prosody config.
-- Start it with stubs/prosody/start.sh, which passes a scratch directory in STUB_PROSODY_DIR (without
-- it, the current directory): accounts go to <dir>/data, the pid to <dir>/prosody.pid, the log to
-- <dir>/prosody.log.
--
-- Loopback only, client connections on 127.0.0.1:5222, no TLS (the client connects without
-- encryption), in-band registration open: the app registers its device sequence as an XMPP user on
-- first connect, and com.norsavan.stub.StubPushSender registers its own sender account.

-- start.sh runs Prosody as the current user, which may be root.
run_as_root = true

local dir = ENV_STUB_PROSODY_DIR or "."
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = {
	{ levels = { min = "info" }, to = "file", filename = dir .. "/prosody.log" };
}

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
-- No server-to-server, no HTTP, no admin socket.
modules_disabled = { "s2s" }

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"ping";
	"register";
	"posix";
}

authentication = "internal_hashed"
storage = "internal"

allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
-- No "tls" module and an empty certificate directory (start.sh makes it), so no STARTTLS is offered.
certificates = dir .. "/certs"

-- The app connects to the mail host (GlobleData.getHost(), the server list's first entry: 127.0.0.1
-- for the stub mail server) and uses it as the XMPP domain.
VirtualHost "127.0.0.1"
VirtualHost "localhost"
