#!/bin/sh
# Starts the chat's XMPP server (prosody, prosody.cfg.lua) on 127.0.0.1:${XMPP_PORT:-5222} with
# the accounts the app logs in with: each seed user, with the password IMChatService gives, and
# chatserver, which the stand-in server pushes from.
set -e
cfg="$(dirname "$0")/prosody.cfg.lua"
export XMPP_DATA="${XMPP_DATA:-/tmp/gxchild-xmpp}"
mkdir -p "$XMPP_DATA"
for user in 1001 1002 1003 1011 1012 1013 chatserver; do
    prosodyctl --config "$cfg" register "$user" 192.168.1.6 XMPP_PASSWORD_PLACEHOLDER
done
exec prosody --config "$cfg" -F
