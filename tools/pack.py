#!/usr/bin/env python3
"""Builds the game's classpath-root resource files from the plain-text sources in SRC.

usage: python3 tools/pack.py src/main/data target/classes

Files written (formats as GameScreen2 and ImageCache read them):
  r<N>     container: int total size, int entry count, one int offset per entry, the entries;
           resource id = N << 16 | entry; unused entries below a used one are empty
  l0_<N>   the same container of writeUTF records, from strings.txt ("<id> <text>")
  p        pairs (byte index 1..24, writeUTF value), from app.txt ("<index> <value>")
Art and sounds come from art.txt (format at its top): PNGs, sprites in ImageCache's format,
silent MIDI files and raw entries.

Adding a section: write a function f(src) -> {resource id: bytes} and append it to SECTIONS,
or put a module tools/<name>.py with such a function called sections(src) and add <name> to
MODULES (flow = the menu flow 65536; tracks = 851968, 917504, 983040, 1048576, 1048579).
"""
import importlib.util
import os
import struct
import sys
import zlib

MODULES = ('flow', 'tracks')


def container(entries):
    """The resource-file layout loadResource/extractEntry read."""
    offs, pos = [], 8 + 4 * len(entries)
    for e in entries:
        offs.append(pos)
        pos += len(e)
    return struct.pack('>ii', pos, len(entries)) + b''.join(struct.pack('>i', o) for o in offs) + b''.join(entries)


def files(res, prefix):
    """{resource id: bytes} -> {file name: container}, missing entries empty."""
    byfile = {}
    for rid, data in res.items():
        byfile.setdefault(rid >> 16, {})[rid & 0xFFFF] = data
    return {'%s%d' % (prefix, n): container([ents.get(i, b'') for i in range(max(ents) + 1)])
            for n, ents in byfile.items()}


def utf(s):
    """DataOutputStream.writeUTF."""
    out = bytearray()
    b = s.encode('utf-16-be')
    for i in range(0, len(b), 2):
        c = b[i] << 8 | b[i + 1]
        if 0 < c < 0x80:
            out.append(c)
        elif c < 0x800:
            out += bytes([0xC0 | c >> 6, 0x80 | c & 63])
        else:
            out += bytes([0xE0 | c >> 12, 0x80 | c >> 6 & 63, 0x80 | c & 63])
    return struct.pack('>H', len(out)) + bytes(out)


def lines(path):
    """(first word, rest) of each line that is not empty nor a # comment."""
    if not os.path.exists(path):
        return
    for raw in open(path, encoding='utf-8'):
        raw = raw.rstrip('\r\n')
        if raw.strip() and not raw.lstrip().startswith('#'):
            key, _, rest = raw.lstrip(' ').partition(' ')  # the text keeps its trailing spaces
            yield key, rest


def strings(src):
    return {int(k): utf(v) for k, v in lines(os.path.join(src, 'strings.txt'))}


def app(src):
    return b''.join(bytes([int(k)]) + utf(v) for k, v in lines(os.path.join(src, 'app.txt')))


# ---- PNG ----

def rgb(c):
    return int(c, 16) & 0xFFFFFF


def png(w, h, color, shape='box'):
    """An RGBA PNG: box (filled), frame (outline, clear inside), left/right/up/down (arrow)."""
    col = struct.pack('>I', color << 8 | 255)
    rows = []
    for y in range(h):
        row = bytearray(b'\0')
        for x in range(w):
            if shape == 'frame':
                on = x in (0, w - 1) or y in (0, h - 1)
            elif shape in ('left', 'right'):
                d = x if shape == 'left' else w - 1 - x
                on = abs(2 * y - (h - 1)) <= d * h // max(w, 1)
            elif shape in ('up', 'down'):
                d = y if shape == 'up' else h - 1 - y
                on = abs(2 * x - (w - 1)) <= d * w // max(h, 1)
            else:
                on = True
            row += col if on else b'\0\0\0\0'
        rows.append(bytes(row))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows))) + chunk(b'IEND', b''))


# ---- sprites (ImageCache.loadSprite) ----

def sprite(w, h, ox, oy, color, frames=1, ms=100, pts=(), loop=0, fill=False, img=None):
    """A sprite of `frames` frames of `ms` each; every frame carries the data points `pts`
    (x, y, w, h; slot = index) and draws a box of w x h at the origin (paint point - offset),
    an image (PNG resource img, type 253) if given, and a dot that moves from frame to frame."""
    cmds = []
    for i in range(frames):
        c = []
        if img is not None:
            c.append((1, 0, 0, img))
        else:
            c.append((2 if fill else 3, color, 0, 0, max(w - (0 if fill else 1), 0), max(h - (0 if fill else 1), 0)))
            if frames > 1 and w > 4 and h > 4:
                c.append((2, 0xFFFFFF ^ color, 1 + i * (w - 4) // (frames - 1), h // 2 - 1, 2, 2))
        cmds.append(c)
    coords = [ox, oy] + [v for p in pts for v in p[:2]] + [v for c in cmds for k in c if k[0] != 1 for v in k[2:4]]
    sizes = [w, h] + [v for p in pts for v in p[2:]] + [v for c in cmds for k in c if k[0] != 1 for v in k[4:]]
    wide = any(not -128 <= v < 128 for v in coords) or any(not 0 <= v < 256 for v in sizes)
    s8, u8 = ('>h', '>h') if wide else ('>b', '>B')

    def xywh(x, y, a, b):
        return struct.pack(s8, x) + struct.pack(s8, y) + struct.pack(u8, a) + struct.pack(u8, b)
    slow = ms > 255
    out = bytearray(bytes([(1 if wide else 0) | (2 if slow else 0), frames, loop]))
    out += xywh(ox, oy, w, h) + bytes([255] * frames)
    out += struct.pack('>h' if slow else '>B', ms) * frames
    shorts = 6 + 3 * frames
    for c in cmds:
        for n, p in enumerate(pts):
            out += bytes([n + 1]) + xywh(*(tuple(p) + (0, 0))[:4])
        out.append(0)
        shorts += 2 + 5 * len(pts)
        for k in c:
            if k[0] == 1:
                out += bytes([1]) + struct.pack(s8, k[1]) + struct.pack(s8, k[2]) + b'\0' + struct.pack('>iB', k[3], 253)
                shorts += 5
            else:
                out += bytes([k[0]]) + struct.pack('>bH', (k[1] >> 16) - (256 if k[1] >> 23 else 0), k[1] & 0xFFFF) + xywh(*k[2:])
                shorts += 7
        out.append(0)
    return struct.pack('>H', shorts) + bytes(out)


# ---- MIDI ----

def midi(ms=1000):
    """A format-0 standard MIDI file with no notes, `ms` long (120 bpm, 96 ticks a beat)."""
    ticks = max(1, ms * 96 // 500)
    var = bytearray([ticks & 127])
    while ticks > 127:
        ticks >>= 7
        var.insert(0, 128 | ticks & 127)
    track = b'\0\xff\x51\x03\x07\xa1\x20' + bytes(var) + b'\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


# ---- art.txt ----

def art(src):
    res = {}
    for kind, rest in lines(os.path.join(src, 'art.txt')):
        f = rest.split('#', 1)[0].split()
        ids = [int(i) for i in f[0].split(',')]
        opts = dict(o.split('=', 1) if '=' in o else (o, '1') for o in f[1:])
        if kind == 'raw':
            data = bytes.fromhex(''.join(f[1:]))
        elif kind == 'mid':
            data = midi(int(f[1]) if len(f) > 1 else 1000)
        else:
            w, h = (int(v) for v in f[1].split('x'))
            if kind == 'png':
                data = png(w, h, rgb(f[2]), f[3] if len(f) > 3 else 'box')
            else:
                ox, oy = (int(v) for v in f[2].split(','))
                fr, _, ms = opts.get('f', '1').partition('@')
                pts = [tuple(int(v) for v in p.split(':')) for p in opts['pts'].split(';')] if 'pts' in opts else ()
                data = sprite(w, h, ox, oy, rgb(f[3]), int(fr), int(ms or 100), pts,
                              int('loop' in opts), 'fill' in opts, int(opts['img']) if 'img' in opts else None)
        for i in ids:
            res[i] = data
    return res


SECTIONS = [art]


def load_module(name):
    path = os.path.join(os.path.dirname(os.path.abspath(__file__)), name + '.py')
    if not os.path.exists(path):
        return None
    spec = importlib.util.spec_from_file_location(name, path)
    mod = importlib.util.module_from_spec(spec)
    spec.loader.exec_module(mod)
    return mod.sections


def main(src, out):
    res = {}
    for f in SECTIONS + [m for m in map(load_module, MODULES) if m]:
        for rid, data in f(src).items():
            if rid in res:
                sys.exit('pack: resource %d made twice' % rid)
            res[rid] = data
    outs = files(res, 'r')
    outs.update(files(strings(src), 'l0_'))
    outs['p'] = app(src)
    os.makedirs(out, exist_ok=True)
    for name, data in sorted(outs.items()):
        with open(os.path.join(out, name), 'wb') as fh:
            fh.write(data)
    print('pack: %d files, %d resources -> %s' % (len(outs), len(res), out))


if __name__ == '__main__':
    if len(sys.argv) != 3:
        sys.exit(__doc__)
    main(sys.argv[1], sys.argv[2])
