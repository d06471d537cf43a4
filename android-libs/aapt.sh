#!/bin/bash
# Unpacks each AAR (target/aars) into target/aar/<name>, its classes.jar and libs/*.jar into
# target/classes, then makes R for the app and every AAR package, and the resource package
# target/resources.ap_, with Debian's aapt2 against framework-res (API 29). aapt2, because the
# pinned ids of res/values/public.xml put anim at type 0x01, which aapt refuses.
set -e
target="$1"; main="$2"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r" "$target/flat"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/flat"
resdirs=(); packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$target/flat/$name.zip"
    resdirs+=("$target/flat/$name.zip")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
  fi
done
assets=""; [ -d "$main/assets" ] && assets="-A $main/assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 compile --dir "$main/res" -o "$target/flat/app.zip"
aapt2 link --auto-add-overlay --non-final-ids \
  --manifest "$main/AndroidManifest.xml" "${resdirs[@]}" -R "$target/flat/app.zip" \
  ${assets} -I "$framework" --java "$target/generated-sources/r" --extra-packages "$extra" \
  -o "$target/resources.ap_"
