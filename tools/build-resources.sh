#!/usr/bin/env bash
# Run by Maven (generate-sources): compiles the app's and the AARs' resources with Debian's aapt2 into
# target/resources.ap_, which Robolectric loads, generates the libraries' R classes and puts the
# AARs' classes into target/classes. The committed R classes keep their ids through --stable-ids.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/res-flat" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/res-flat" "$t/generated-sources/r" "$t/classes" "$t/tmp"

libs=()
for f in "$t"/aars/*.aar; do
  n=$(basename "$f" .aar)
  d="$t/aar/$n"
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qqo "$d/classes.jar" -d "$t/classes"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$t/res-flat/$n.zip"
    libs+=(-R "$t/res-flat/$n.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$t/res-flat/app.zip"

# "print.zhishizhishi:id/bottom_navigation = 0x7f09005f" for every id in the committed R classes
# (style names have dots where R has underscores).
awk '/static final class/ { type = $5 }
     match($0, /int [A-Za-z0-9_]+=0x[0-9a-f]+/) {
       split(substr($0, RSTART + 4, RLENGTH - 4), kv, "=")
       if (type == "style") gsub(/_/, ".", kv[1])
       print "print.zhishizhishi:" type "/" kv[1] " = " kv[2]
     }' src/main/java/print/zhishizhishi/R.java src/main/java/androidx/recyclerview/R.java > "$t/stable-ids.txt"

packages=com.google.android.material:androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget
packages=$packages:androidx.core:androidx.transition:androidx.fragment:androidx.cardview:androidx.coordinatorlayout
packages=$packages:androidx.viewpager2:androidx.savedstate:androidx.lifecycle.viewmodel:androidx.lifecycle.runtime

aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml -A src/main/assets --stable-ids "$t/stable-ids.txt" \
  -o "$t/resources.ap_" --java "$t/generated-sources/r" --extra-packages "$packages" \
  "${libs[@]}" -R "$t/res-flat/app.zip"

# The committed R classes stand for these two packages.
rm -f "$t/generated-sources/r/print/zhishizhishi/R.java" "$t/generated-sources/r/androidx/recyclerview/R.java"
