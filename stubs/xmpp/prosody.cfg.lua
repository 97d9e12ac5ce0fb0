-- Stand-in setup for the chat's XMPP server: Debian's prosody (0.12), a private instance on the
-- loopback for the one-to-one chat (IMChatService) and the stand-in server's pushes; no tls, no
-- s2s, plain passwords over the unencrypted loopback. Its port and data folder come from the
-- environment: XMPP_PORT (default 5222), XMPP_DATA (default /tmp/gxchild-xmpp). start.sh
-- registers the accounts and starts it.
local data = ENV_XMPP_DATA or "/tmp/gxchild-xmpp"
run_as_root = true
data_path = data
certificates = data
pidfile = data .. "/prosody.pid"
log = { info = "*console" }
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT or "5222") }
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix", "offline" }
modules_disabled = { "s2s", "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "192.168.1.6"
