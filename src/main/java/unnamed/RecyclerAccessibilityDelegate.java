/*
 * Routes accessibility calls for views under a RecyclerHost's RecyclerView to a per-view m0 kept
 * in a weak map keyed by the view. When a view has no entry, the call falls back to the superclass
 * or to the field a. Node-info setup and actions consult the per-view entry only when q() returns
 * false and a layout manager is set; otherwise they take the default path directly. Weak keys let
 * entries disappear once their views are garbage collected.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class RecyclerAccessibilityDelegate extends m0 {
    public final RecyclerHost host;
    /**
     * Keys are views and values are m0 instances; a view with no entry gets default handling.
     */
    public final WeakHashMap viewDelegates = new WeakHashMap();

    public RecyclerAccessibilityDelegate(RecyclerHost host) {
        this.host = host;
    }

    @Override
    public final boolean a(View host, AccessibilityEvent event) {
        m0 del = (m0) viewDelegates.get(host);
        boolean ok = del != null
                ? del.a(host, event)
                : a.dispatchPopulateAccessibilityEvent(host, event);
        return ok;
    }

    @Override
    public final LocalizedStrings b(View host) {
        m0 del = (m0) viewDelegates.get(host);
        return del != null ? del.b(host) : super.b(host);
    }

    @Override
    public final void d(View host, NodeInfoWrapper info) {
        AccessibilityNodeInfo raw = info.nodeInfo;
        RecyclerHost h = this.host;
        // Both conditions must hold before the per-view entry is used. If q() is true or there is
        // no layout manager, the node info is filled in from the field a alone.
        if (!h.recyclerView.q() && h.recyclerView.getLayoutManager() != null) {
            RecyclerView.LayoutManager lm = h.recyclerView.getLayoutManager();
            lm.getClass();
            RecyclerView.p(host);
            m0 del = (m0) viewDelegates.get(host);
            if (del != null) {
                del.d(host, info);
            } else {
                a.onInitializeAccessibilityNodeInfo(host, raw);
            }
        } else {
            a.onInitializeAccessibilityNodeInfo(host, raw);
        }
    }

    @Override
    public final void c(View host, AccessibilityEvent event) {
        m0 del = (m0) viewDelegates.get(host);
        if (del != null) {
            del.c(host, event);
        } else {
            super.c(host, event);
        }
    }

    @Override
    public final boolean g(View host, int action, Bundle args) {
        RecyclerHost h = this.host;
        // Here handled starts out true when the per-view path is skipped, which sends the action
        // straight to the superclass at the end.
        boolean handled = h.recyclerView.q() || h.recyclerView.getLayoutManager() == null;
        if (!handled) {
            m0 del = (m0) viewDelegates.get(host);
            handled = del != null
                    ? del.g(host, action, args)
                    : super.g(host, action, args);
            // A true result from the per-view entry or the superclass is returned at once;
            // otherwise the action reports false.
            if (handled) return true;
            RecyclerView.LayoutManager lm = h.recyclerView.getLayoutManager();
            Object recycler = lm.b.b;
            return false;
        }
        return super.g(host, action, args);
    }

    @Override
    public final void h(View host, int type) {
        m0 del = (m0) viewDelegates.get(host);
        if (del != null) { del.h(host, type); return; }
        super.h(host, type);
    }

    @Override
    public final void i(View host, AccessibilityEvent event) {
        m0 del = (m0) viewDelegates.get(host);
        if (del != null) { del.i(host, event); return; }
        super.i(host, event);
    }

    @Override
    public final boolean f(ViewGroup host, View child, AccessibilityEvent event) {
        m0 del = (m0) viewDelegates.get(host);
        if (del != null) return del.f(host, child, event);
        return a.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public final void e(View host, AccessibilityEvent event) {
        m0 del = (m0) viewDelegates.get(host);
        if (del != null) { del.e(host, event); return; }
        super.e(host, event);
    }
}
