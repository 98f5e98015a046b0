/*
 * Defines a message with thirteen numbered fields, eight singular ones whose presence is kept as
 * bits of d and five repeated ones, and the code that writes, sizes, parses and merges it in
 * tag-and-value wire form. b(u) writes every field in field-number order, b() computes and caches
 * the matching byte count, and g answers the requests the base class aa makes by ordinal: default
 * instance, merge, parse, list finishing, new instance, builder and parser. Parsing and merging
 * set the presence bits that b(u) and b() later test, so a singular field is written and counted
 * only while its bit is set. The shared default instance t is also what builders start from and
 * what the lazily built parser wraps.
 */
package com.google.android.m4b.maps.cb;

import com.google.android.m4b.maps.bw.a1;
import com.google.android.m4b.maps.bw.aa;
import com.google.android.m4b.maps.bw.ak;
import com.google.android.m4b.maps.bw.j1;
import com.google.android.m4b.maps.bw.n1;
import com.google.android.m4b.maps.bw.x;

import java.io.IOException;

public final class e_2 extends aa<e_2, e_2.a_2> implements com.google.android.m4b.maps.bw.v
{
    /**
     * Shared default instance, returned by o() and by g for ordinals 0 and 6, and passed to every
     * builder and to the parser.
     */
    private static final e_2 t = new e_2();
    /**
     * Presence bits for the singular fields: 0x1 is e (field 13), 0x2 is g (field 2), 0x4 is i
     * (field 10), 0x8 is j (field 7), 0x10 is l (field 5), 0x20 is n (field 8), 0x40 is o (field
     * 9) and 0x80 is q (field 12).
     */
    private int d;
    private a1 e = a1.b;
    private com.google.android.m4b.maps.bw.k_2 f = aa.n();
    private long g;
    private com.google.android.m4b.maps.bw.k_2 h = aa.n();
    private String i = "";
    private String j = "";
    private com.google.android.m4b.maps.bw.n_2<com.google.android.m4b.maps.cb.a_2> k = aa.d();
    private com.google.android.m4b.maps.cb.f_2 l;
    private com.google.android.m4b.maps.bw.k_2 m = aa.n();
    private com.google.android.m4b.maps.cb.h_2 n;
    private com.google.android.m4b.maps.cb.g_2 o;
    private com.google.android.m4b.maps.bw.k_2 p = aa.n();
    private long q;
    /**
     * Parser for this type, built on first request in g ordinal 7; volatile so the double-checked
     * creation there publishes the finished object to other threads.
     */
    private static volatile x<e_2> u_3;
    private static final com.google.android.m4b.maps.bw.l_2<Integer, k_2> r = new q();
    private static final com.google.android.m4b.maps.bw.l_2<Integer, s> s_3 = new r();

    static
    {
        // Runs l() on the default instance once, when the class loads, before o() can hand it out.
        t.l();
    }

    private e_2()
    {
    }

    public static e_2 o()
    {
        return t;
    }

    @Override
    public final void b(com.google.android.m4b.maps.bw.u output)
    {
        int i = 0;
        while (i < this.f.size())
        {
            output.B(1, this.f.b(i));
            i += 1;
        }
        if ((this.d & 0x2) == 2) {
            output.m(2, this.g);
        }
        i = 0;
        while (i < this.h.size())
        {
            output.B(3, this.h.b(i));
            i += 1;
        }
        i = 0;
        while (i < this.k.size())
        {
            output.n(4, this.k.get(i));
            i += 1;
        }
        if ((this.d & 0x10) == 16)
        {
            com.google.android.m4b.maps.cb.f_2 message = this.l;
            // A set bit with a null l still writes a field, using f_2's default instance as the
            // value.
            output.n(5, message == null ? com.google.android.m4b.maps.cb.f_2.o() : message);
        }
        i = 0;
        while (i < this.m.size())
        {
            output.B(6, this.m.b(i));
            i += 1;
        }
        if ((this.d & 0x8) == 8) {
            output.p(7, this.j);
        }
        if ((this.d & 0x20) == 32)
        {
            com.google.android.m4b.maps.cb.h_2 message = this.n;
            output.n(8, message == null ? com.google.android.m4b.maps.cb.h_2.o() : message);
        }
        if ((this.d & 0x40) == 64)
        {
            com.google.android.m4b.maps.cb.g_2 message = this.o;
            output.n(9, message == null ? com.google.android.m4b.maps.cb.g_2.o() : message);
        }
        if ((this.d & 0x4) == 4) {
            output.p(10, this.i);
        }
        i = 0;
        while (i < this.p.size())
        {
            output.B(11, this.p.b(i));
            i += 1;
        }
        if ((this.d & 0x80) == 128) {
            output.m(12, this.q);
        }
        if ((this.d & 0x1) == 1) {
            output.o(13, this.e);
        }
        // Any extra data held by the base class is written last, after all known fields.
        b.d(output);
    }

    // Dispatches on the ordinal of the requested operation.
    @Override
    protected final Object g(aa.g_2 method, Object arg0, Object arg1)
    {
        boolean done = false;
        switch (method.ordinal())
        {
        case 0:
            return t;
        case 1:
        {
            aa.h_2 visitor = (aa.h_2) arg0;
            e_2 other = (e_2) arg1;
            // Scalars and strings pass both presence flags so the visitor can choose between this
            // value and other's; lists use h or e and messages use d, which take no flags.
            this.e = visitor.i((this.d & 0x1) == 1, this.e, (other.d & 0x1) == 1, other.e);
            this.f = visitor.h(this.f, other.f);
            this.g = visitor.j((this.d & 0x2) == 2, this.g, (other.d & 0x2) == 2, other.g);
            this.h = visitor.h(this.h, other.h);
            this.i = visitor.n((this.d & 0x4) == 4, this.i, (other.d & 0x4) == 4, other.i);
            this.j = visitor.n((this.d & 0x8) == 8, this.j, (other.d & 0x8) == 8, other.j);
            this.k = visitor.e(this.k, other.k);
            this.l = visitor.d(this.l, other.l);
            this.m = visitor.h(this.m, other.m);
            this.n = visitor.d(this.n, other.n);
            this.o = visitor.d(this.o, other.o);
            this.p = visitor.h(this.p, other.p);
            this.q = visitor.j((this.d & 0x80) == 128, this.q, (other.d & 0x80) == 128, other.q);
            // Presence bits are combined only for this one visitor; for any other visitor d keeps
            // its prior value.
            if (visitor == aa.f_2.a) {
                this.d |= other.d;
            }
            return this;
        }
        case 2:
        {
            j1 input = (j1) arg0;
            n1 registry = (n1) arg1;
            // Reads one tag per pass until tag 0 or a tag the default branch cannot handle ends
            // the loop by falling to done = true.
            while (!done)
            {
                try
                {
                    if (false) {
                        throw (ak) null;
                    }
                    int tag = input.a();
                    // Starting size for a list that must be replaced before adding; a non-empty
                    // list is replaced with room for twice its size, so a list of 4 gets capacity
                    // 8.
                    int capacity = 10;
                    switch (tag)
                    {
                    case 0:
                        break;
                    // Tag 8 is field 1 sent as one plain value; tag 10 below is the same field
                    // sent packed, as a length followed by values.
                    case 8:
                        if (!this.f.a())
                        {
                            com.google.android.m4b.maps.bw.k_2 list = this.f;
                            int size = list.size();
                            if (size != 0) {
                                capacity = size * 2;
                            }
                            this.f = list.a(capacity);
                        }
                        this.f.H(input.o());
                        continue;
                    case 10:
                    {
                        // The returned old limit is kept so that k(limit) can restore it after the
                        // packed run; the list is replaced only if the run has any bytes.
                        int limit = input.i(input.y());
                        if (!this.f.a() && input.z() > 0)
                        {
                            com.google.android.m4b.maps.bw.k_2 list = this.f;
                            int size = list.size();
                            if (size != 0) {
                                capacity = size * 2;
                            }
                            this.f = list.a(capacity);
                        }
                        while (input.z() > 0) {
                            this.f.H(input.o());
                        }
                        input.k(limit);
                        continue;
                    }
                    case 16:
                        this.d |= 2;
                        this.g = input.n();
                        continue;
                    case 24:
                        if (!this.h.a())
                        {
                            com.google.android.m4b.maps.bw.k_2 list = this.h;
                            int size = list.size();
                            if (size != 0) {
                                capacity = size * 2;
                            }
                            this.h = list.a(capacity);
                        }
                        this.h.H(input.o());
                        continue;
                    case 26:
                    {
                        int limit = input.i(input.y());
                        if (!this.h.a() && input.z() > 0)
                        {
                            com.google.android.m4b.maps.bw.k_2 list = this.h;
                            int size = list.size();
                            if (size != 0) {
                                capacity = size * 2;
                            }
                            this.h = list.a(capacity);
                        }
                        while (input.z() > 0) {
                            this.h.H(input.o());
                        }
                        input.k(limit);
                        continue;
                    }
                    case 34:
                    {
                        if (!this.k.a())
                        {
                            com.google.android.m4b.maps.bw.n_2<com.google.android.m4b.maps.cb.a_2> list = this.k;
                            int size = list.size();
                            if (size != 0) {
                                capacity = size * 2;
                            }
                            this.k = list.z2(capacity);
                        }
                        // Each tag-34 occurrence parses one a_2 against its default instance and
                        // appends it, so repeats grow the list.
                        this.k.add(input.c(com.google.android.m4b.maps.cb.a_2.o(), registry));
                        continue;
                    }
                    case 42:
                    {
                        aa.a_2 builder;
                        // If field 5 was already read, the earlier value is copied into a builder
                        // so the new occurrence is merged onto it instead of replacing it.
                        if ((this.d & 0x10) == 16)
                        {
                            aa current = this.l;
                            aa.a_2 copy = (aa.a_2) current.g(aa.g_2.NEW_BUILDER, null, null);
                            copy.f(current);
                            builder = (com.google.android.m4b.maps.cb.f_2.a_2) copy;
                        }
                        else
                        {
                            builder = null;
                        }
                        // l first takes the freshly parsed value; when a builder exists it is then
                        // overwritten by the merge of old and new.
                        com.google.android.m4b.maps.cb.f_2 parsed = this.l = input.c(com.google.android.m4b.maps.cb.f_2.o(), registry);
                        if (builder != null)
                        {
                            builder.f(parsed);
                            this.l = (com.google.android.m4b.maps.cb.f_2) builder.i();
                        }
                        // Set after the merge, so the check above sees the bit only from earlier
                        // occurrences.
                        this.d |= 0x10;
                        continue;
                    }
                    case 48:
                    {
                        if (!this.m.a())
                        {
                            com.google.android.m4b.maps.bw.k_2 list = this.m;
                            int size = list.size();
                            if (size != 0) {
                                capacity = size * 2;
                            }
                            this.m = list.a(capacity);
                        }
                        int value = input.v();
                        // A value for which k_2.a returns null is not put in m; it goes to super.i
                        // with field number 6, and the next tag is read.
                        if (k_2.a(value) == null)
                        {
                            super.i(6, value);
                            continue;
                        }
                        this.m.H(value);
                        continue;
                    }
                    case 50:
                    {
                        // Unlike fields 1 and 3, the packed form of field 6 replaces the list
                        // before checking whether the run holds any bytes.
                        if (!this.m.a())
                        {
                            com.google.android.m4b.maps.bw.k_2 list = this.m;
                            int size = list.size();
                            if (size != 0) {
                                capacity = size * 2;
                            }
                            this.m = list.a(capacity);
                        }
                        int limit = input.i(input.y());
                        while (input.z() > 0)
                        {
                            int value = input.v();
                            if (k_2.a(value) == null)
                            {
                                super.i(6, value);
                                // Here continue resumes the inner loop, so a rejected value skips
                                // only itself and the rest of the packed run is still read.
                                continue;
                            }
                            this.m.H(value);
                        }
                        input.k(limit);
                        continue;
                    }
                    case 58:
                        this.j = input.s();
                        this.d |= 8;
                        continue;
                    case 66:
                    {
                        aa.a_2 builder;
                        if ((this.d & 0x20) == 32)
                        {
                            aa current = this.n;
                            aa.a_2 copy = (aa.a_2) current.g(aa.g_2.NEW_BUILDER, null, null);
                            copy.f(current);
                            builder = (com.google.android.m4b.maps.cb.h_2.a_2) copy;
                        }
                        else
                        {
                            builder = null;
                        }
                        com.google.android.m4b.maps.cb.h_2 parsed = this.n = input.c(com.google.android.m4b.maps.cb.h_2.o(), registry);
                        if (builder != null)
                        {
                            builder.f(parsed);
                            this.n = (com.google.android.m4b.maps.cb.h_2) builder.i();
                        }
                        this.d |= 0x20;
                        continue;
                    }
                    case 74:
                    {
                        aa.a_2 builder;
                        if ((this.d & 0x40) == 64)
                        {
                            aa current = this.o;
                            aa.a_2 copy = (aa.a_2) current.g(aa.g_2.NEW_BUILDER, null, null);
                            copy.f(current);
                            builder = (com.google.android.m4b.maps.cb.g_2.a_2) copy;
                        }
                        else
                        {
                            builder = null;
                        }
                        com.google.android.m4b.maps.cb.g_2 parsed = this.o = input.c(com.google.android.m4b.maps.cb.g_2.o(), registry);
                        if (builder != null)
                        {
                            builder.f(parsed);
                            this.o = (com.google.android.m4b.maps.cb.g_2) builder.i();
                        }
                        this.d |= 0x40;
                        continue;
                    }
                    case 82:
                        this.i = input.s();
                        this.d |= 4;
                        continue;
                    case 88:
                    {
                        if (!this.p.a())
                        {
                            com.google.android.m4b.maps.bw.k_2 list = this.p;
                            int size = list.size();
                            if (size != 0) {
                                capacity = size * 2;
                            }
                            this.p = list.a(capacity);
                        }
                        int value = input.v();
                        // Field 11 works like field 6, but checks values with s.a and hands
                        // rejected ones to super.i with field number 11.
                        if (s.a(value) == null)
                        {
                            super.i(11, value);
                            continue;
                        }
                        this.p.H(value);
                        continue;
                    }
                    case 90:
                    {
                        if (!this.p.a())
                        {
                            com.google.android.m4b.maps.bw.k_2 list = this.p;
                            int size = list.size();
                            if (size != 0) {
                                capacity = size * 2;
                            }
                            this.p = list.a(capacity);
                        }
                        int limit = input.i(input.y());
                        while (input.z() > 0)
                        {
                            int value = input.v();
                            if (s.a(value) == null)
                            {
                                super.i(11, value);
                                continue;
                            }
                            this.p.H(value);
                        }
                        input.k(limit);
                        continue;
                    }
                    case 96:
                        this.d |= 128;
                        this.q = input.n();
                        continue;
                    case 106:
                        this.d |= 1;
                        this.e = input.t();
                        continue;
                    default:
                        // A tag with no case here goes to k; a false result stops parsing the same
                        // way tag 0 does.
                        if (!k(tag, input)) {
                            break;
                        }
                        continue;
                    }
                    done = true;
                }
                catch (ak exception)
                {
                    // Both exception kinds leave as RuntimeException; an IOException is first
                    // wrapped in an ak built from its message, and in both cases ak.b is given
                    // this message.
                    throw new RuntimeException(exception.b(this));
                }
                catch (IOException exception)
                {
                    throw new RuntimeException(new ak(exception.getMessage()).b(this));
                }
            }
            break;
        }
        case 3:
            // Calls b() on each of the five repeated lists; singular fields and nested messages
            // are left as they are.
            this.f.b();
            this.h.b();
            this.k.b();
            this.m.b();
            this.p.b();
            return null;
        case 4:
            return new e_2();
        case 5:
            return new e_2.a_2((byte) 0);
        case 6:
            // Falls out of the switch to the final return, giving the default instance t.
            break;
        case 7:
            // Double-checked creation: the unsynchronized test skips the lock once u_3 is set, and
            // the second test inside the lock keeps two threads from each building a parser.
            if (u_3 == null) {
                synchronized (e_2.class)
                {
                    if (u_3 == null) {
                        u_3 = new com.google.android.m4b.maps.bw.d_2<>(t);
                    }
                }
            }
            return u_3;
        default:
            throw new UnsupportedOperationException();
        }
        return t;
    }

    @Override
    public final int b()
    {
        // c holds the last computed size, with -1 meaning none yet; the cache is never cleared
        // here, so it relies on the message not changing after the first call.
        int cached = this.c;
        if (cached != -1) {
            return cached;
        }
        int dataSize = 0;
        int i = 0;
        while (i < this.f.size())
        {
            dataSize += com.google.android.m4b.maps.bw.u.I(this.f.b(i));
            i += 1;
        }
        // Each element of a repeated field costs its value size plus one tag byte, as field
        // numbers below 16 take one byte as a tag; three elements add 3 bytes to their summed
        // value sizes.
        int total = 0 + dataSize + this.f.size() * 1;
        if ((this.d & 0x2) == 2) {
            total += com.google.android.m4b.maps.bw.u.E(2, this.g);
        }
        dataSize = 0;
        i = 0;
        while (i < this.h.size())
        {
            dataSize += com.google.android.m4b.maps.bw.u.I(this.h.b(i));
            i += 1;
        }
        total += dataSize + this.h.size() * 1;
        i = 0;
        while (i < this.k.size())
        {
            total += com.google.android.m4b.maps.bw.u.v(4, this.k.get(i));
            i += 1;
        }
        if ((this.d & 0x10) == 16)
        {
            com.google.android.m4b.maps.cb.f_2 message = this.l;
            total += com.google.android.m4b.maps.bw.u.v(5, message == null ? com.google.android.m4b.maps.cb.f_2.o() : message);
        }
        dataSize = 0;
        i = 0;
        while (i < this.m.size())
        {
            // Fields 6 and 11 size values with Q instead of I, and fields 2 and 12 use E, matching
            // the different write calls in b(u).
            dataSize += com.google.android.m4b.maps.bw.u.Q(this.m.b(i));
            i += 1;
        }
        total += dataSize + this.m.size() * 1;
        if ((this.d & 0x8) == 8) {
            total += com.google.android.m4b.maps.bw.u.x(7, this.j);
        }
        if ((this.d & 0x20) == 32)
        {
            com.google.android.m4b.maps.cb.h_2 message = this.n;
            total += com.google.android.m4b.maps.bw.u.v(8, message == null ? com.google.android.m4b.maps.cb.h_2.o() : message);
        }
        if ((this.d & 0x40) == 64)
        {
            com.google.android.m4b.maps.cb.g_2 message = this.o;
            total += com.google.android.m4b.maps.bw.u.v(9, message == null ? com.google.android.m4b.maps.cb.g_2.o() : message);
        }
        if ((this.d & 0x4) == 4) {
            total += com.google.android.m4b.maps.bw.u.x(10, this.i);
        }
        dataSize = 0;
        i = 0;
        while (i < this.p.size())
        {
            dataSize += com.google.android.m4b.maps.bw.u.Q(this.p.b(i));
            i += 1;
        }
        total += dataSize + this.p.size() * 1;
        if ((this.d & 0x80) == 128) {
            total += com.google.android.m4b.maps.bw.u.E(12, this.q);
        }
        if ((this.d & 0x1) == 1) {
            total += com.google.android.m4b.maps.bw.u.w(13, this.e);
        }
        // Adds the size of the extra data that b(u) writes last, so the total matches the bytes
        // written.
        total += b.j();
        this.c = total;
        return total;
    }

    /**
     * Builder for e_2, reached through g ordinal 5; it adds no members of its own and does its
     * work through aa.a_2.
     */
    public static final class a_2
            extends aa.a_2<e_2, e_2.a_2>
            implements com.google.android.m4b.maps.bw.v
    {
        private a_2()
        {
            // Every builder starts from the shared default instance t.
            super(e_2.t);
        }

        a_2(byte marker)
        {
            this();
        }
    }
}
