#!/usr/bin/env bash
# Build step called by pom.xml (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class
# path (target/classes), makes R.java and the resource package with aapt, and
# makes the stand-in server's certificate and the trust store that points the
# app at it.
set -euo pipefail
target="$1"
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/dranerio.ap_"

# The stand-in server's key and the trust store that holds its certificate.
if [ ! -f "$target/stub-truststore.jks" ]; then
  keytool -genkeypair -keystore "$target/stub-keystore.jks" -storepass changeit -keypass changeit \
    -alias gas-service -keyalg RSA -keysize 2048 -validity 3650 -dname CN=gas-service.example \
    -ext SAN=dns:gas-service.example,dns:gas-portal.example,ip:127.0.0.1 >/dev/null 2>&1
  keytool -exportcert -keystore "$target/stub-keystore.jks" -storepass changeit -alias gas-service \
    -file "$target/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$target/stub-truststore.jks" -storepass changeit \
    -alias gas-service -file "$target/stub.cer" >/dev/null 2>&1
fi
