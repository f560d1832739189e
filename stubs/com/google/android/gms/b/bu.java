// Stand-in for a component the analytics container holds; nothing calls its members.
package com.google.android.gms.b;

public class bu extends u {
  bu(x container) {
    super(container);
  }
}
