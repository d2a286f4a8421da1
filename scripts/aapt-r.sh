#!/bin/bash
# Generate R.java (app package + every AAR package that has resources) and a resources.ap_ for Robolectric.
set -euo pipefail
T="$1"; FW="$2"; B="$(cd "$(dirname "$0")/.." && pwd)"
RES=(-S "$B/src/main/res")          # app res first: aapt gives the leftmost -S precedence
PKGS=()
for d in "$T"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
mkdir -p "$T/generated-sources/r"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" -A "$B/src/main/assets" -I "$FW" \
  -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/resources.ap_"
# the committed Manifest.java already holds the app's custom permission
rm -f "$T/generated-sources/r/com/cysarex/ichebao/Manifest.java"
echo "aapt: $(( ${#RES[@]} / 2 )) res dirs, extra packages: $EXTRA"
