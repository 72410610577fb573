#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts the AARs' classes on the class path, makes R
# with Debian's aapt, writes Robolectric's test_config.properties and builds native-lib.
# Arguments: the target folder and the JDK's home.
set -euo pipefail
target=$1
jdk=$2
base=$(cd "$target/.." && pwd)
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

res_args=()
packages=()
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  for f in "$aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    unzip -q -o "$f" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    [ "$scope" = main ] || continue
    has_res=$(ls -A "$d/res" 2>/dev/null || true)
    [ -n "$has_res" ] && res_args+=(-S "$d/res")
    if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(printf "%s\n" "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/app.ap_
android_custom_package=in.solravel.allgurbaniradio
PROPS

gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/native/libnative-lib.so" "$base/src/main/c/native-lib.c"
