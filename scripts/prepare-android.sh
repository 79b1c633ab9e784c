#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that copy-dependencies put in target/aars (after
# jetifying betterpickers), puts their classes into target/classes, and runs Debian's aapt over the
# app's and the libraries' resources to make R.java (target/gen) and target/resources.ap_, which
# Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/gen" "$T/unpacked"
res_args=() asset_args=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/unpacked/$name"
  if [ ! -d "$dir" ]; then
    src="$aar"
    if [[ "$name" == library-* ]]; then   # betterpickers, built on the support library
      java -cp "$(cat "$T/tool.classpath")" scripts/Jetify.java "$aar" "$T/unpacked/$name-jetified.aar"
      src="$T/unpacked/$name-jetified.aar"
    fi
    mkdir -p "$dir" && unzip -qo "$src" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    # aapt 29 does not know the <id name=".."/> tag of newer libraries' values files.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
done
[ -d src/main/assets ] && asset_args=(-A src/main/assets "${asset_args[@]}")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${asset_args[@]}" -I "$FRAMEWORK" \
  --extra-packages "$extra" -J "$T/gen" -F "$T/resources.ap_"
