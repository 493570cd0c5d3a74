-- Project-local prosody config for the app's XMPP server (Debian prosody 0.12), used by
-- stubs/start.sh. Plain TCP on 127.0.0.1:5222, SASL PLAIN without TLS, in-band registration on,
-- one VirtualHost "localhost". Runtime files (data/, certs/, log, pid) go to the directory named by
-- the environment variable PROSODY_RUN_DIR (start.sh makes a fresh one), else to ./run beside
-- this file. Always pass an absolute path: prosody --config /abs/path/prosody.cfg.lua

local here = (prosody and prosody.paths and prosody.paths.config) or "."
local run  = ENV_PROSODY_RUN_DIR or (here .. "/run")   -- ENV_<name> reads the environment (0.12)

run_as_root  = true                     -- CI runs as root; without it prosody hangs
data_path    = run .. "/data"
pidfile      = run .. "/prosody.pid"
certificates = run .. "/certs"
log = { { levels = { min = "info" }, to = "file", filename = run .. "/prosody.log" }; }

interfaces       = { "127.0.0.1" }
c2s_ports        = { 5222 }
local_interfaces = { "127.0.0.1" }
admins = { }

modules_enabled  = { "roster"; "saslauth"; "disco"; "ping"; "register"; }
modules_disabled = { "s2s"; "s2s_auth_certs" }

authentication               = "internal_plain"
c2s_require_encryption       = false    -- else no SASL mechanisms and no registration over plain TCP
allow_unencrypted_plain_auth = true     -- else PLAIN is not offered
allow_registration           = true
storage = "internal"

VirtualHost "localhost"
