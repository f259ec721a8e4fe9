#!/bin/sh
# setup.sh [dir] - makes dir/{hosts,server.p12,trust.p12} from hosts.txt beside this script
# (default dir: 002_com/target/net); skips when they are newer than hosts.txt and this script.
set -e
S=$(cd "$(dirname "$0")" && pwd)
D=${1:-$S/../../002_com/target/net} L=$S/hosts.txt
[ -f $D/trust.p12 ] && [ $D/trust.p12 -nt $L ] && [ $D/trust.p12 -nt "$0" ] && exit 0
mkdir -p $D && rm -f $D/server.p12 $D/trust.p12 $D/stub.crt
NAMES=$(sed 's/#.*//' $L | xargs)
SAN=$(for h in $NAMES; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:127.0.0.1
keytool -genkeypair -keystore $D/server.p12 -storetype PKCS12 -storepass changeit -alias stub \
  -keyalg EC -groupname secp256r1 -validity 3650 -dname CN=stub -ext "SAN=$SAN"
keytool -exportcert -keystore $D/server.p12 -storepass changeit -alias stub -rfc -file $D/stub.crt
keytool -importcert -noprompt -keystore $D/trust.p12 -storetype PKCS12 -storepass changeit -alias stub -file $D/stub.crt
printf '127.0.0.1 localhost %s\n' "$NAMES" > $D/hosts
