# Writes a solid-colour placeholder PNG: python3 build/placeholder.py PATH RRGGBB [SIZE] [circle]
import struct, sys, zlib
path, hexrgb = sys.argv[1], sys.argv[2]
size = int(sys.argv[3]) if len(sys.argv) > 3 else 48
circle = len(sys.argv) > 4 and sys.argv[4] == "circle"
rgb = bytes(int(hexrgb[i:i + 2], 16) for i in (0, 2, 4))
rows = []
for y in range(size):
    row = b"\x00"
    for x in range(size):
        inside = not circle or (x - size / 2 + .5) ** 2 + (y - size / 2 + .5) ** 2 <= (size / 2) ** 2
        row += rgb + (b"\xff" if inside else b"\x00")
    rows.append(row)
def chunk(t, d):
    return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
open(path, "wb").write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
                       + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))
