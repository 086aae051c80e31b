#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar-files: classes.jar and libs/*.jar go into
# target/classes (so the apps get them through this module), res/ stays in target/aars/NAME/res
# for the apps' aapt step, mended where it is written for aapt2.
set -euo pipefail
t=$1
rm -rf "$t/aars" && mkdir -p "$t/aars" "$t/classes"
# AARs built on android.support: rewritten to AndroidX with Jetifier first (Jetify.java)
for n in com.afollestad.material-dialogs.core me.zhanghai.android.materialprogressbar.library com.thoughtbot.expandablerecyclerview com.jakewharton.rxbinding2.rxbinding-recyclerview-v7; do
  f="$t/aar-files/$n.aar"
  [ -f "$f" ] || continue
  java -cp "$(ls "$t"/jetifier/*.jar | paste -sd:)" "$(dirname "$0")/Jetify.java" "$f" "$f.jetified" 2>/dev/null
  mv "$f.jetified" "$f"
done
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d="$t/aars/$n"
  mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$t/classes"
    # Kotlin finds top-level functions (core-ktx's isVisible, bundleOf...) through the .kotlin_module files
    [ -f "$j" ] && { unzip -q -o "$j" 'META-INF/*.kotlin_module' -d "$t/classes" 2>/dev/null || true; }
  done
  grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 > "$d/package.txt"
  [ -d "$d/res" ] || continue
  # aapt v1 can't read what aapt2 accepts: fix the copies.
  rm -rf "$d"/res/*-v31 "$d"/res/*-v33 "$d"/res/*-v34
  find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
    s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
    s/"\@id\//"\@+id\//g if m/<(LinearLayout|FrameLayout|RelativeLayout|merge|androidx|com\.|android\.|[A-Z])/ && !m/<resources/;
    s/<dimen name="([^"]+)">(-?[0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
  '
  # a declare-styleable may list one attr twice: keep the first
  find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{
      my ($o,$b,$c)=($1,$2,$3); my %s;
      $b =~ s/(<attr\s[^>]*?name="([^"]+)"[^>]*?(?:\/>|>.*?<\/attr>))/$s{$2}++ ? "" : $1/gse;
      "$o$b$c"}gse;
  '
done
