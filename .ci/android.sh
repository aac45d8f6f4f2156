#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (called by pom.xml in generate-sources):
# unpacks the AARs, generates R (Debian's aapt) and AIDL Java (Debian's aidl), and links the sources that compile.
# Usage: android.sh <target dir> "<source files left out>"
set -euo pipefail
target=$(mkdir -p "$1" && cd "$1" && pwd); excluded=$(echo ${2:-})
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/android
rm -rf "$gen" "$target/aar-res" "$target/sources" "$target/classes" "$target/test-classes"  # no stale classes
mkdir -p "$gen" "$target/aar-res" "$target/classes" "$target/test-classes" "$target/sources"

# AARs: classes (and libs) into target/classes, or target/test-classes for test-only ones; res kept for aapt.
res_args=(); pkgs=()
aapt1_forms() { # rewrites newer resource forms that aapt1 does not read
  python3 - "$1" <<'PY'
import re, sys, pathlib
import shutil
for d in pathlib.Path(sys.argv[1]).iterdir():  # Debian's framework-res is API 29
    m = re.search(r'-v(\d+)$', d.name)
    if m and int(m.group(1)) > 29:
        shutil.rmtree(d)
files = list(pathlib.Path(sys.argv[1]).rglob('*.xml'))
macros = {}
for f in files:
    for n, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text()):
        macros[n] = v
for f in files:
    t = o = f.read_text()
    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
    t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], t)
    if f.parent.name.startswith('layout'):
        t = t.replace('"@id/', '"@+id/')
    t = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<attr name="android:lStar"\s*/>', '<attr format="float" name="android_lStar"/>', t)
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', t)
    if t != o:
        f.write_text(t)
PY
}
unpack() { # aar, classes dir
  local aar=$1 out=$2 name tmp
  name=$(basename "$aar" .aar); tmp=$target/aar-tmp/$name
  rm -rf "$tmp"; mkdir -p "$tmp"; unzip -qo "$aar" -d "$tmp"
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  if [ "$out" = "$target/classes" ] && [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    mkdir -p "$target/aar-res/$name"; cp -r "$tmp/res" "$target/aar-res/$name/"
    aapt1_forms "$target/aar-res/$name/res"
    res_args+=(-S "$target/aar-res/$name/res")
  fi
  if [ "$out" = "$target/classes" ] && [ -s "$tmp/R.txt" ]; then
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$target"/aars/main/*.aar; do if [ -f "$aar" ]; then unpack "$aar" "$target/classes"; fi; done
for aar in "$target"/aars/test/*.aar; do
  if [ -f "$aar" ] && [ ! -f "$target/aars/main/$(basename "$aar")" ]; then unpack "$aar" "$target/test-classes"; fi
done
rm -rf "$target/aar-tmp"

# R classes for the app's own packages and every AAR package with resources.
own=com.evdazo.android.agent.cph:com.evdazo.android.runtimecontroller:com.evdazo.android.common.util:com.evdazo.android.mcllauncher:com.evdazo.android.comm:com.evdazo.cip:com.google.zxing.client.android
extra=$(IFS=:; echo "$own${pkgs[*]:+:${pkgs[*]}}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

# AIDL interfaces, if any.
mapfile -t aidls < <(find "$root/src/main/aidl" -name '*.aidl' 2>/dev/null)
[ ${#aidls[@]} -eq 0 ] || aidl --lang=java -I"$root/src/main/aidl" -o"$gen" "${aidls[@]}"

# The sources, less the ones that do not compile yet.
cd "$root/src/main/java"
find . -name '*.kt' -o -name '*.java' | sed 's#^\./##' | while read -r f; do
  case " $excluded " in *" $f "*) continue;; esac
  mkdir -p "$target/sources/$(dirname "$f")"; ln -s "$root/src/main/java/$f" "$target/sources/$f"
done
