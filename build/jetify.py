#!/usr/bin/env python3
"""Rewrites the old support-library names in class files to their androidx names, as Jetifier does
for Android builds: arouter-api, arouter-compiler and AndPermission were built on the support library.
Usage: jetify.py <dir of classes> | <in.jar> <out.jar>"""
import os
import struct
import sys
import zipfile

MAP = [
    ('android/support/v4/app/ActivityCompat', 'androidx/core/app/ActivityCompat'),
    ('android/support/v4/app/ActivityOptionsCompat', 'androidx/core/app/ActivityOptionsCompat'),
    ('android/support/v4/app/AppOpsManagerCompat', 'androidx/core/app/AppOpsManagerCompat'),
    ('android/support/v4/app/FragmentActivity', 'androidx/fragment/app/FragmentActivity'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v4/app/Fragment', 'androidx/fragment/app/Fragment'),
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android.support.v4.app.Fragment', 'androidx.fragment.app.Fragment'),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4,
         19: 2, 20: 2}


def jetify(data):
    """Returns the class file with its constant pool's UTF-8 entries mapped."""
    count = struct.unpack('>H', data[8:10])[0]
    out = [data[:10]]
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length].decode('utf-8', 'surrogatepass')
            for old, new in MAP:
                text = text.replace(old, new)
            raw = text.encode('utf-8', 'surrogatepass')
            out.append(bytes([1]) + struct.pack('>H', len(raw)) + raw)
            pos += 3 + length
        else:
            size = SIZES[tag]
            out.append(data[pos:pos + 1 + size])
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    out.append(data[pos:])
    return b''.join(out)


def main():
    if len(sys.argv) == 2:
        for root, _, files in os.walk(sys.argv[1]):
            for name in files:
                if name.endswith('.class'):
                    path = os.path.join(root, name)
                    with open(path, 'rb') as f:
                        data = f.read()
                    with open(path, 'wb') as f:
                        f.write(jetify(data))
    else:
        with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], 'w') as dst:
            for item in src.infolist():
                data = src.read(item.filename)
                if item.filename.endswith('.class'):
                    data = jetify(data)
                dst.writestr(item, data)


if __name__ == '__main__':
    main()
