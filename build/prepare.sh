#!/usr/bin/env bash
# Unpacks the AARs Maven copied (Maven puts none on a class path), puts their classes into the class folders,
# and has aapt make com.zenvatra.dcjuniors.R (and the AARs' own R classes) from src/main/res and the AARs' res.
set -e
target=$1
unpack() { # folder of .aar files, class folder
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "$f"); fi
    if [ -f "$d/classes.jar" ]; then mkdir -p "$2"; (cd "$2" && jar xf "$d/classes.jar"); fi
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"
res=(); packages=()
for d in "$target"/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -J "$target/generated-sources/r" -F "$target/app.ap_"
