#!/bin/bash
# Stand-in for the app's XMPP push server: starts Prosody with stubs/prosody/prosody.cfg.lua in the
# background, as the current user (root too: the config sets run_as_root), and waits until
# 127.0.0.1:5222 answers.
#
# usage: stubs/prosody/start.sh [DIR]
#   DIR  scratch directory for Prosody's data (DIR/data: accounts), pid file (DIR/prosody.pid) and
#        log (DIR/prosody.log); created if missing. Default: a new directory from mktemp -d.
# Prints DIR and the pid. Stop it with:  kill "$(cat DIR/prosody.pid)"
set -u

here=$(cd "$(dirname "$0")" && pwd)
dir=${1:-$(mktemp -d -t stub-prosody.XXXXXX)}
port_open() {
	(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null
}

if ! command -v prosody >/dev/null 2>&1; then
	echo "prosody is not installed (apt-get install prosody)" >&2
	exit 1
fi
if port_open; then
	echo "127.0.0.1:5222 is already in use" >&2
	exit 1
fi

mkdir -p "$dir/data" "$dir/certs" || exit 1
dir=$(cd "$dir" && pwd)

# -D: Prosody detaches and writes its pid file.
(cd "$dir" && STUB_PROSODY_DIR="$dir" prosody --config "$here/prosody.cfg.lua" -D >"$dir/prosody.out" 2>&1)

for _ in $(seq 1 100); do
	if [ -s "$dir/prosody.pid" ] && port_open; then
		echo "prosody: 127.0.0.1:5222, dir $dir, pid $(cat "$dir/prosody.pid" 2>/dev/null)"
		exit 0
	fi
	sleep 0.1
done
echo "prosody did not open 127.0.0.1:5222 within 10 s; see $dir/prosody.out and $dir/prosody.log" >&2
exit 1
