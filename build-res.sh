#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after the AARs are copied into target/aar: unpacks them,
# puts the support libraries' classes into target/classes and runs Debian's aapt once to make
# R (app and libraries) and target/resources.ap_, the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res_args=() packages=()
for file in target/aar/*.aar; do
  aar=target/aar/$(basename "$file" .aar)
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  # exit code 11: a classes.jar with nothing but META-INF (support-v4 only gathers the others)
  [ -f "$aar/classes.jar" ] && { unzip -qqo "$aar/classes.jar" -d target/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
unzip -qo target/aar-test/monitor.aar classes.jar -d target/aar-test/monitor
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets \
  -F target/resources.ap_
