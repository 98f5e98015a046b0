/*
 * Defines a protocol-buffer-lite style message with twenty optional fields (enums, integers,
 * floats, strings, sub-messages) and four repeated fields, encoded by the usual tag and wire-type
 * scheme. A set bit in d marks each optional field as present. b(output) writes the present fields
 * in field-number order, and b() computes the same byte count and caches it. g(...) dispatches
 * numbered operations: new instance, default instance, freezing lists, builder, merge, stream
 * parsing and the shared parser. A single default instance D, frozen during class initialization,
 * backs o(), every builder and the parser.
 */
package com.google.android.m4b.maps.by;

import com.google.android.m4b.maps.bw.aa;
import com.google.android.m4b.maps.bw.ak;
import com.google.android.m4b.maps.bw.j1;
import com.google.android.m4b.maps.bw.n1;

import java.io.IOException;

/**
 * Message type whose builder is a_2; all reading and writing of fields goes through b(output), b()
 * and g(...).
 */
public final class g_2 extends aa<g_2, g_2.a_2> implements com.google.android.m4b.maps.bw.v {
  // bit mask of the optional fields that are set
  private int d;
  /**
   * Fields e through x hold optional fields 1 to 20, but their presence bits do not follow field
   * numbers. For example k is field 14 with bit 0x40, while l is field 7 with bit 0x80. Adding or
   * moving a field therefore means matching the bit in b(output), b(), the merge case and the
   * parse case.
   */
  private int e;
  private int f;
  private long g;
  private String h;
  private com.google.android.m4b.maps.by.d_2 i;
  private com.google.android.m4b.maps.by.d_2 j;
  private com.google.android.m4b.maps.by.e_2 k;
  private float l;
  private int m;
  private com.google.android.m4b.maps.by.b_2 n;
  private long o_3;
  private com.google.android.m4b.maps.by.b_2 p;
  private float q_3;
  private String r;
  private int s_3;
  private int t;
  private int u_3;
  private int v;
  private com.google.android.m4b.maps.by.f_2 w;
  private String x;
  private com.google.android.m4b.maps.bw.k_2 y;
  private com.google.android.m4b.maps.bw.n_2<j_2> z;
  private com.google.android.m4b.maps.bw.n_2<k_2> A;
  private com.google.android.m4b.maps.bw.n_2<i_2> B;

  private g_2() {
    h = "";
    // m starts at 100, so an unset field 8 reads as 100. Its bit 0x100 stays clear, so b(output)
    // does not write it until a value is parsed or merged in.
    m = 100;
    r = "";
    x = "";
    // The repeated fields start as the lists aa.n() and aa.d() return. Parsing checks a() before
    // its first add and swaps in a growable copy when a() is false.
    y = aa.n();
    z = aa.d();
    A = aa.d();
    B = aa.d();
  }

  @Override
  public final void b(com.google.android.m4b.maps.bw.u output) {
    // Each optional field is emitted only when its bit is set, whatever its value. The checks run
    // in field-number order (1, 2, 3, ... 20), not bit order, which is why bit 0x4000 (field 9)
    // comes before bit 0x200 (field 10).
    if ((d & 1) == 1) {
      output.B(1, e);
    }
    if ((d & 2) == 2) {
      output.B(2, this.f);
    }
    if ((d & 4) == 4) {
      output.m(3, this.g);
    }
    if ((d & 8) == 8) {
      output.p(4, this.h);
    }
    if ((d & 0x10) == 0x10) {
      // A field marked present but holding null is written as the default d_2 instance. So
      // presence depends only on the bit, and a null never reaches output.n.
      output.n(5, this.i == null ? com.google.android.m4b.maps.by.d_2.o() : this.i);
    }
    if ((d & 0x20) == 0x20) {
      output.n(6, this.j == null ? com.google.android.m4b.maps.by.d_2.o() : this.j);
    }
    if ((d & 0x80) == 0x80) {
      output.k(7, this.l);
    }
    if ((d & 0x100) == 0x100) {
      output.B(8, this.m);
    }
    if ((d & 0x4000) == 0x4000) {
      output.B(9, s_3);
    }
    if ((d & 0x200) == 0x200) {
      output.n(10, this.n == null ? com.google.android.m4b.maps.by.b_2.o() : this.n);
    }
    if ((d & 0x2000) == 0x2000) {
      output.p(11, this.r);
    }
    if ((d & 0x8000) == 0x8000) {
      output.B(12, this.t);
    }
    if ((d & 0x10000) == 0x10000) {
      output.B(13, this.u_3);
    }
    if ((d & 0x40) == 0x40) {
      output.n(14, this.k == null ? com.google.android.m4b.maps.by.e_2.o() : this.k);
    }
    if ((d & 0x20000) == 0x20000) {
      output.B(15, this.v);
    }
    if ((d & 0x400) == 0x400) {
      output.m(16, this.o_3);
    }
    if ((d & 0x800) == 0x800) {
      output.n(17, this.p == null ? com.google.android.m4b.maps.by.b_2.o() : this.p);
    }
    if ((d & 0x1000) == 0x1000) {
      output.k(18, this.q_3);
    }
    if ((d & 0x40000) == 0x40000) {
      output.n(19, this.w == null ? com.google.android.m4b.maps.by.f_2.o() : this.w);
    }
    if ((d & 0x80000) == 0x80000) {
      output.p(20, this.x);
    }
    // Field 21 is written unpacked, with one tag per element. The parser still accepts both this
    // form and the packed form.
    for (int i = 0; i < this.y.size(); i++) {
      output.B(21, this.y.b(i));
    }
    for (int i = 0; i < this.z.size(); i++) {
      output.n(22, this.z.get(i));
    }
    for (int i = 0; i < this.A.size(); i++) {
      output.n(23, this.A.get(i));
    }
    for (int i = 0; i < this.B.size(); i++) {
      output.n(24, this.B.get(i));
    }
    // Anything held in b goes out after all known fields. This keeps the output length equal to
    // b(), which adds b.j() as its last term.
    b.d(output);
  }

  @Override
  public final int b() {
    // c caches the encoded size, and -1 means not yet computed. Once stored, later calls return it
    // without walking the fields, so the result must match what b(output) writes.
    int size = this.c;
    if (size != -1) {
      return size;
    }

    size = 0;
    if ((d & 1) == 1) {
      size += com.google.android.m4b.maps.bw.u.X(1, this.e);
    }
    if ((d & 2) == 2) {
      size += com.google.android.m4b.maps.bw.u.X(2, this.f);
    }
    if ((d & 4) == 4) {
      size += com.google.android.m4b.maps.bw.u.E(3, this.g);
    }
    if ((d & 8) == 8) {
      size += com.google.android.m4b.maps.bw.u.x(4, this.h);
    }
    if ((d & 0x10) == 0x10) {
      // Uses the same null-to-default substitution as b(output), so the counted bytes match the
      // written ones.
      size += com.google.android.m4b.maps.bw.u.v(5, this.i == null ? com.google.android.m4b.maps.by.d_2.o() : this.i);
    }
    if ((d & 0x20) == 0x20) {
      size += com.google.android.m4b.maps.bw.u.v(6,
          this.j == null ? com.google.android.m4b.maps.by.d_2.o() : this.j);
    }
    if ((d & 0x80) == 0x80) {
      size += com.google.android.m4b.maps.bw.u.u(7, this.l);
    }
    if ((d & 0x100) == 0x100) {
      size += com.google.android.m4b.maps.bw.u.R(8, this.m);
    }
    if ((d & 0x4000) == 0x4000) {
      size += com.google.android.m4b.maps.bw.u.X(9, s_3);
    }
    if ((d & 0x200) == 0x200) {
      size += com.google.android.m4b.maps.bw.u.v(10, this.n == null ? com.google.android.m4b.maps.by.b_2.o() : this.n);
    }
    if ((d & 0x2000) == 0x2000) {
      size += com.google.android.m4b.maps.bw.u.x(11, this.r);
    }
    if ((d & 0x8000) == 0x8000) {
      size += com.google.android.m4b.maps.bw.u.X(12, this.t);
    }
    if ((d & 0x10000) == 0x10000) {
      size += com.google.android.m4b.maps.bw.u.X(13, this.u_3);
    }
    if ((d & 0x40) == 0x40) {
      size += com.google.android.m4b.maps.bw.u.v(14, this.k == null ? com.google.android.m4b.maps.by.e_2.o() : this.k);
    }
    if ((d & 0x20000) == 0x20000) {
      size += com.google.android.m4b.maps.bw.u.R(15, this.v);
    }
    if ((d & 0x400) == 0x400) {
      size += com.google.android.m4b.maps.bw.u.J(16, this.o_3);
    }
    if ((d & 0x800) == 0x800) {
      size += com.google.android.m4b.maps.bw.u.v(17, this.p == null ? com.google.android.m4b.maps.by.b_2.o() : this.p);
    }
    if ((d & 0x1000) == 0x1000) {
      size += com.google.android.m4b.maps.bw.u.u(18, this.q_3);
    }
    if ((d & 0x40000) == 0x40000) {
      size += com.google.android.m4b.maps.bw.u.v(19, this.w == null ? com.google.android.m4b.maps.by.f_2.o() : this.w);
    }
    if ((d & 0x80000) == 0x80000) {
      size += com.google.android.m4b.maps.bw.u.x(20, this.x);
    }
    int dataSize = 0;
    for (int i = 0; i < this.y.size(); i++) {
      // Q sizes only each element's varint value. Tag bytes are added separately below: tag 168 =
      // (21 << 3) | 0 is at least 128, so as a varint it takes two bytes per element.
      dataSize += com.google.android.m4b.maps.bw.u.Q(this.y.b(i));
    }
    size += dataSize;
    // two tag bytes per element of field 21
    size += 2 * this.y.size();

    for (int i = 0; i < this.z.size(); i++) {
      size += com.google.android.m4b.maps.bw.u.v(22, this.z.get(i));
    }
    for (int i = 0; i < this.A.size(); i++) {
      size += com.google.android.m4b.maps.bw.u.v(23, this.A.get(i));
    }
    for (int i = 0; i < this.B.size(); i++) {
      size += com.google.android.m4b.maps.bw.u.v(24, this.B.get(i));
    }

    // Adds the bytes that b.d(output) writes at the end of b(output).
    size += b.j();
    // Caches the total so the next call returns at once.
    this.c = size;
    return size;
  }

  /**
   * Returns the shared frozen default, which is also the prototype used by a_2 and by the parser.
   */
  public static com.google.android.m4b.maps.by.g_2 o() {
    return D;
  }

  private static final com.google.android.m4b.maps.bw.l_2<Integer, u> C = new n_2();

  /**
   * Built through the private constructor, so it carries the same defaults as any new instance:
   * empty strings, m of 100 and the initial lists.
   */
  private static final com.google.android.m4b.maps.by.g_2 D = new com.google.android.m4b.maps.by.g_2();

  static {
    // Runs once during class initialization, before o(), a builder or the parser can hand D out.
    D.l();
  }

  public static final class a_2 extends
      aa.a_2<com.google.android.m4b.maps.by.g_2, com.google.android.m4b.maps.by.g_2.a_2>
      implements com.google.android.m4b.maps.bw.v {
    private a_2() {
      // Every builder starts from the shared default D.
      super(com.google.android.m4b.maps.by.g_2.D);
    }

  }

  @Override
  @SuppressWarnings("unchecked")
  protected final Object g(aa.g_2 method, Object arg1, Object arg2) {
    // Dispatches on the ordinal of aa.g_2. Ordinals 0 to 7 are handled here, and any other ordinal
    // reaches the exception at the end.
    switch (method.ordinal()) {
      // new empty instance
      case 4:
        return new com.google.android.m4b.maps.by.g_2();
      // Returns the same shared default as o().
      case 0: {
        return D;
      }
      // freeze the repeated fields
      case 3: {
        y.b();
        z.b();
        A.b();
        B.b();
        return null;
      }
      // new builder
      case 5: {
        return new a_2();
      }
      // merge the fields of another message through the visitor
      case 1: {
        aa.h_2 visitor = (aa.h_2) arg1;
        com.google.android.m4b.maps.by.g_2 other = (com.google.android.m4b.maps.by.g_2) arg2;

        // For each scalar or string field, the visitor gets both presence flags and both values,
        // and its return value becomes the new field value. What wins is decided inside visitor.k,
        // j, f or n.
        this.e = visitor
            .k((d & 1) == 1, this.e, (other.d & 1) == 1, other.e);
        this.f = visitor
            .k((d & 2) == 2, this.f, (other.d & 2) == 2, other.f);
        this.g = visitor.j((d & 4) == 4, this.g,
            (other.d & 4) == 4, other.g);
        this.h = visitor
            .n((d & 8) == 8, this.h, (other.d & 8) == 8, other.h);
        // Sub-message fields go to visitor.d without presence bits, so the visitor works only from
        // the two references, either of which may be null.
        this.i = visitor.d(this.i, other.i);
        this.j = visitor.d(this.j, other.j);
        this.k = visitor.d(this.k, other.k);
        this.l = visitor.f((d & 0x80) == 0x80, this.l,
            (other.d & 0x80) == 0x80, other.l);
        this.m = visitor.k((d & 0x100) == 0x100, this.m,
            (other.d & 0x100) == 0x100, other.m);
        this.n = visitor.d(this.n, other.n);
        this.o_3 = visitor.j((d & 0x400) == 0x400, this.o_3,
            (other.d & 0x400) == 0x400, other.o_3);
        this.p = visitor.d(this.p, other.p);
        this.q_3 = visitor.f((d & 0x1000) == 0x1000, this.q_3,
            (other.d & 0x1000) == 0x1000, other.q_3);
        this.r = visitor.n((d & 0x2000) == 0x2000, this.r,
            (other.d & 0x2000) == 0x2000, other.r);
        this.s_3 = visitor.k((d & 0x4000) == 0x4000, this.s_3, (other.d & 0x4000) == 0x4000, other.s_3);
        this.t = visitor.k((d & 0x8000) == 0x8000, this.t, (other.d & 0x8000) == 0x8000, other.t);
        this.u_3 = visitor.k((d & 0x10000) == 0x10000, this.u_3, (other.d & 0x10000) == 0x10000, other.u_3);
        this.v = visitor.k((d & 0x20000) == 0x20000, this.v, (other.d & 0x20000) == 0x20000, other.v);
        this.w = visitor.d(this.w, other.w);
        this.x = visitor.n((d & 0x80000) == 0x80000, this.x,
            (other.d & 0x80000) == 0x80000, other.x);
        // Repeated fields are combined list by list through visitor.h or visitor.e, and the result
        // replaces the field.
        y = visitor.h(y, other.y);
        z = visitor.e(z, other.z);
        A = visitor.e(A, other.A);
        B = visitor.e(B, other.B);
        // Other's presence bits are OR'd into d only for the visitor aa.f_2.a. With any other
        // visitor, d keeps its bits even though field values may have changed.
        if (visitor == aa.f_2.a) {
          d |= other.d;
        }
        return this;
      }
      // parse from a stream, then fall through to return the default instance
      case 2: {
        j1 input = (j1) arg1;
        n1 extensionRegistry = (n1) arg2;
        boolean done = false;
        while (!done) {
          try {
            // Each tag is (field number << 3) | wire type, and 0 ends the input. For example 8 is
            // field 1 as a varint, 34 is field 4 length-delimited, 61 = (7 << 3) | 5 is field 7 as
            // a 32-bit float, and 149 = (18 << 3) | 5 is field 18.
            int tag = input.a();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                int num = input.v();
                // When s.a(num) returns null, the number goes to super.i(1, num) instead. e keeps
                // its old value and bit 1 stays unset, so b(output) does not write field 1 from
                // this occurrence.
                if (s.a(num) == null) {
                  super.i(1, num);
                } else {
                  d |= 1;
                  this.e = num;
                }
                break;
              }
              case 16: {
                int num = input.v();
                if (o.a(num) == null) {
                  super.i(2, num);
                } else {
                  d |= 2;
                  this.f = num;
                }
                break;
              }
              case 24: {
                d |= 4;
                this.g = input.n();
                break;
              }
              case 34: {
                String s = input.s();
                d |= 8;
                this.h = s;
                break;
              }
              case 42: {
                com.google.android.m4b.maps.by.d_2.a_2 subBuilder = null;
                // If field 5 is already present, a builder is seeded with the old value, the newly
                // parsed value is merged into it, and the built result replaces the field. A
                // repeated field-5 tag therefore combines with the earlier value rather than
                // overwriting it.
                if ((d & 0x10) == 0x10) {
                  subBuilder = (com.google.android.m4b.maps.by.d_2.a_2) this.i.g(aa.g_2.NEW_BUILDER, null, null);
                  subBuilder.f(this.i);
                }
                // When no earlier value exists, the parsed message is stored directly with no
                // builder involved.
                this.i = input.c(
                    com.google.android.m4b.maps.by.d_2.o(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.f(this.i);
                  this.i = (com.google.android.m4b.maps.by.d_2) subBuilder.i();
                }
                // The bit is set after the value is stored, whether it was merged or plain.
                d |= 0x10;
                break;
              }
              case 50: {
                com.google.android.m4b.maps.by.d_2.a_2 subBuilder = null;
                if ((d & 0x20) == 0x20) {
                  subBuilder = (com.google.android.m4b.maps.by.d_2.a_2) this.j.g(aa.g_2.NEW_BUILDER, null, null);
                  subBuilder.f(this.j);
                }
                this.j = input.c(
                    com.google.android.m4b.maps.by.d_2.o(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.f(this.j);
                  this.j = (com.google.android.m4b.maps.by.d_2) subBuilder.i();
                }
                d |= 0x20;
                break;
              }
              case 61: {
                d |= 0x80;
                this.l = input.j();
                break;
              }
              case 64: {
                d |= 0x100;
                // Field 8 overwrites the default of 100 and sets bit 0x100, so a parsed 100 is
                // still written back out.
                this.m = input.o();
                break;
              }
              case 72: {
                int num = input.v();
                if (q.a(num) == null) {
                  super.i(9, num);
                } else {
                  d |= 0x4000;
                  this.s_3 = num;
                }
                break;
              }
              case 82: {
                com.google.android.m4b.maps.by.b_2.a_2 subBuilder = null;
                if ((d & 0x200) == 0x200) {
                  subBuilder = (com.google.android.m4b.maps.by.b_2.a_2) this.n.g(aa.g_2.NEW_BUILDER, null, null);
                  subBuilder.f(this.n);
                }
                this.n = input.c(
                    com.google.android.m4b.maps.by.b_2.o(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.f(this.n);
                  this.n = (com.google.android.m4b.maps.by.b_2) subBuilder.i();
                }
                d |= 0x200;
                break;
              }
              case 90: {
                String s = input.s();
                d |= 0x2000;
                this.r = s;
                break;
              }
              case 96: {
                int num = input.v();
                if (s.a(num) == null) {
                  super.i(12, num);
                } else {
                  d |= 0x8000;
                  this.t = num;
                }
                break;
              }
              case 104: {
                int num = input.v();
                if (o.a(num) == null) {
                  super.i(13, num);
                } else {
                  d |= 0x10000;
                  this.u_3 = num;
                }
                break;
              }
              case 114: {
                com.google.android.m4b.maps.by.e_2.a_2 subBuilder = null;
                if ((d & 0x40) == 0x40) {
                  subBuilder = (com.google.android.m4b.maps.by.e_2.a_2) this.k.g(aa.g_2.NEW_BUILDER, null, null);
                  subBuilder.f(this.k);
                }
                this.k = input.c(
                    com.google.android.m4b.maps.by.e_2.o(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.f(this.k);
                  this.k = (com.google.android.m4b.maps.by.e_2) subBuilder.i();
                }
                d |= 0x40;
                break;
              }
              case 120: {
                d |= 0x20000;
                this.v = input.o();
                break;
              }
              case 128: {
                d |= 0x400;
                this.o_3 = input.m();
                break;
              }
              case 138: {
                com.google.android.m4b.maps.by.b_2.a_2 subBuilder = null;
                if ((d & 0x800) == 0x800) {
                  subBuilder = (com.google.android.m4b.maps.by.b_2.a_2) this.p.g(aa.g_2.NEW_BUILDER, null, null);
                  subBuilder.f(this.p);
                }
                this.p = input.c(
                    com.google.android.m4b.maps.by.b_2.o(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.f(this.p);
                  this.p = (com.google.android.m4b.maps.by.b_2) subBuilder.i();
                }
                d |= 0x800;
                break;
              }
              case 149: {
                d |= 0x1000;
                this.q_3 = input.j();
                break;
              }
              case 154: {
                com.google.android.m4b.maps.by.f_2.b_2 subBuilder = null;
                if ((d & 0x40000) == 0x40000) {
                  subBuilder = (com.google.android.m4b.maps.by.f_2.b_2) this.w.g(aa.g_2.NEW_BUILDER, null, null);
                  subBuilder.f(this.w);
                }
                this.w = input.c(
                    com.google.android.m4b.maps.by.f_2.o(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.f(this.w);
                  this.w = (com.google.android.m4b.maps.by.f_2) subBuilder.i();
                }
                d |= 0x40000;
                break;
              }
              case 162: {
                String s = input.s();
                d |= 0x80000;
                this.x = s;
                break;
              }
              case 168: {
                // Before the first add, a list for which a() is false is replaced by
                // y.a(capacity). Capacity is 10 when the list is empty, otherwise double its size:
                // a list of 10 becomes one with room for 20.
                if (!this.y.a()) {
                  int size = y.size();
                  this.y = this.y.a(
                      size == 0 ? 10 : size * 2);
                }
                int num = input.v();
                // Unrecognized values for field 21 go to super.i(21, num) and are not added to y,
                // so y holds only numbers that u.a accepts.
                if (u.a(num) == null) {
                  super.i(21, num);
                } else {
                  this.y.H(num);
                }
                break;
              }
              // packed form of field 21
              case 170: {
                if (!this.y.a()) {
                  int size = y.size();
                  this.y = this.y.a(
                      size == 0 ? 10 : size * 2);
                }
                // Reads the byte length of the packed block. i(length) sets a limit and returns
                // the earlier one, and z() reports the bytes left before the limit. k(limit)
                // restores the earlier limit so parsing resumes after the block.
                int length = input.y();
                int limit = input.i(length);
                // Each packed element goes through the same u.a check as the unpacked case 168, so
                // both forms produce the same y.
                while (input.z() > 0) {
                  int num = input.v();
                  if (u.a(num) == null) {
                    super.i(21, num);
                  } else {
                    this.y.H(num);
                  }
                }
                input.k(limit);
                break;
              }
              case 178: {
                if (!this.z.a()) {
                  int size = z.size();
                  this.z = this.z.z2(
                      size == 0 ? 10 : size * 2);
                }
                // Each occurrence of field 22 appends one new j_2 parsed against its default.
                // Repeated entries are never merged with each other.
                this.z.add(input.c(
                    j_2.o(), extensionRegistry));
                break;
              }
              case 186: {
                if (!this.A.a()) {
                  int size = A.size();
                  this.A = this.A.z2(
                      size == 0 ? 10 : size * 2);
                }
                this.A.add(input.c(
                    k_2.o(), extensionRegistry));
                break;
              }
              case 194: {
                if (!this.B.a()) {
                  int size = B.size();
                  this.B = this.B.z2(
                      size == 0 ? 10 : size * 2);
                }
                this.B.add(input.c(
                    i_2.o(), extensionRegistry));
                break;
              }
              default: {
                // Other tags go to k(tag, input). When k returns false, the loop ends as it does
                // for tag 0.
                if (!k(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (ak e) {
            // Parse errors get this partly filled message attached through b(this) and are
            // rethrown unchecked. An IOException is first wrapped into an ak carrying its message.
            throw new RuntimeException(e.b(this));
          } catch (IOException e) {
            throw new RuntimeException(new ak(
                e.getMessage()).b(this));
          }
        }
      }
      // Reached either directly or when the parse case finishes, so parsing fills this instance
      // and then returns D rather than this.
      case 6: {
        return D;
      }
      // lazily created parser
      case 7: {
        // Double-checked locking: the first check skips the lock once the parser exists, and the
        // second keeps two threads from both creating it. Because E is volatile, readers see a
        // fully built parser.
        if (E == null) {
          synchronized (com.google.android.m4b.maps.by.g_2.class) {
            if (E == null) {
              // The parser is built around D, so at most one parser exists per class, shared by
              // all callers.
              E = new com.google.android.m4b.maps.bw.d_2<com.google.android.m4b.maps.by.g_2>(D);
            }
          }
        }
        return E;
      }
    }
    // Reached only for ordinals with no case above.
    throw new UnsupportedOperationException();
  }

  /**
   * Set at most once by the parser case and read outside the lock, which is why it is volatile.
   */
  private static volatile com.google.android.m4b.maps.bw.x<com.google.android.m4b.maps.by.g_2> E;

}
