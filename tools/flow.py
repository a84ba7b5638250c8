"""Packs the menu flow (resource 65536) from src/main/data/flow.txt into the record layout Level reads.

flow.txt lines (# starts a comment):
  start STATE
  cmd INDEX TARGET                      command INDEX enters state TARGET ('-' = no state, action only)
  custom STATE [group=G] [next=C,C]     a state GameScreen handles itself; next[0] is its default command
  cond STATE [group=G] yes=S no=S       enters S by GameScreen.isEnabled(STATE)
  menu STATE [group=G] [layout=L] [rows=R] [style=S] [title=STR] [tflags=F]
       [left=ITEM:CMD] [right=ITEM:CMD] [default=CMD] [count=N]
  item INDEX TYPE [kind=K] [text=STR] [cmd=C] [min=A] [max=B] [value=V] [labels=STR,STR] [label=STR] [len=N] [row=R]
TYPE is plain, choice, range or pair. A command is a number, or select (-4: the focused item's), back (-3),
default (-2) or - (-1). States 0..45 are menus, 46..69 custom states, 70..90 conditions.
"""
import struct

MENUS, SEQUENCES, PAIRS = 46, 24, 21
WORDS = {'select': -4, 'back': -3, 'default': -2, '-': -1}


def num(v):
    return WORDS[v] if v in WORDS else int(v)


def byte(v):
    return v & 255


def parse(path):
    start, cmds, entries, menu = 0, {}, {}, None
    for raw in open(path, encoding='utf-8'):
        line = raw.split('#', 1)[0].split()
        if not line:
            continue
        kind, rest = line[0], line[1:]
        args = dict(a.split('=', 1) for a in rest[1:] if '=' in a)
        if kind == 'start':
            start = int(rest[0])
        elif kind == 'cmd':
            cmds[int(rest[0])] = num(rest[1])
        elif kind == 'item':
            args = dict(a.split('=', 1) for a in rest[2:])
            args['type'] = rest[1]
            menu['items'][int(rest[0])] = args
        else:
            entry = {'kind': kind, 'args': args, 'items': {}}
            entries[int(rest[0])] = entry
            menu = entry
    return start, cmds, entries


def images():
    return b'\0'


def menu_record(e):
    a = e['args']
    items = e['items']
    count = int(a.get('count', max(items) + 1 if items else 0))
    out = bytearray([int(a.get('layout', 0)), count, int(a.get('rows', 0)), int(a.get('style', 0))])
    out += struct.pack('>i', num(a.get('title', '-')))
    out.append(int(a.get('tflags', 1)))
    out += images()
    for side in ('left', 'right'):
        item, cmd = a.get(side, '-:-').split(':')
        out += bytes([byte(num(item)), byte(num(cmd))])
    out.append(byte(num(a.get('default', '-'))))
    types = {'plain': 0, 'choice': 1, 'range': 2, 'pair': 3}
    for i in range(count):
        it = items.get(i, {'type': 'plain'})
        t = types[it['type']]
        out += bytes([t, int(it.get('kind', 0))])
        out += struct.pack('>i', num(it.get('text', '-')))
        out.append(byte(num(it.get('cmd', '-'))))
        out += images()
        if t == 1:
            labels = it['labels'].split(',')
            out.append(len(labels))
            for l in labels:
                out += struct.pack('>i', int(l))
            out += images()
        elif t == 2:
            out += bytes([int(it.get('min', 0)), int(it.get('max', 5)), int(it.get('value', 0))])
        elif t == 3:
            out += struct.pack('>i', int(it.get('label', -1)))
            out += bytes([int(it.get('len', 3)), 0])
        out.append(byte(num(it.get('row', '-'))))
    return bytes(out)


def pack(path):
    start, cmds, entries = parse(path)
    n = MENUS + SEQUENCES + PAIRS
    ids = [cmds.get(i, -1) for i in range(max(cmds) + 1)]
    flags, records = [], []
    for i in range(n):
        e = entries.get(i)
        flags.append(byte(int(e['args'].get('group', 255))) if e else 255)
        if i < MENUS:
            records.append(menu_record(e) if e else b'')
        elif i < MENUS + SEQUENCES:
            nxt = [byte(num(c)) for c in e['args'].get('next', '').split(',') if c] if e else []
            records.append(bytes([len(nxt)] + nxt))
        else:
            a = e['args'] if e else {}
            records.append(bytes([byte(num(a.get('yes', '-'))), byte(num(a.get('no', '-')))]))
    head = bytearray([len(ids), 0])
    for t in ids:
        head += struct.pack('>h', t)
    head += bytes([0, MENUS, SEQUENCES, PAIRS]) + bytes(flags)
    base = len(head) + 2 * n + 1
    offsets, body = [], bytearray()
    for r in records:
        offsets.append(base + len(body))
        body += r
    for o in offsets:
        head += struct.pack('>h', o)
    head.append(start)
    return bytes(head + body)


def sections(src):
    return {65536: pack(src + '/flow.txt')}
