#!/bin/bash
# Makes the stub server's TLS key store (a certificate for every host in stubs/server/hosts) and a trust store
# holding only that certificate, for the test JVM (-Djavax.net.ssl.trustStore).
set -euo pipefail
base=$1; out=$2/stub
[[ -f $out/trust.p12 ]] && exit 0
mkdir -p "$out"
san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' "$base/stubs/server/hosts")ip:127.0.0.1
keytool -genkeypair -keyalg RSA -keysize 2048 -alias stub -storetype PKCS12 -keystore "$out/server.p12" \
  -storepass changeit -keypass changeit -dname CN=app.example -ext "SAN=$san" -validity 3650
keytool -exportcert -alias stub -keystore "$out/server.p12" -storepass changeit -file "$out/stub.cer"
keytool -importcert -noprompt -alias stub -file "$out/stub.cer" -storetype PKCS12 -keystore "$out/trust.p12" -storepass changeit
