/*
 * Routes accessibility calls for views under a RecyclerHost's RecyclerView to a per-view AccessibilityDelegateCompat kept
 * in a weak map keyed by the view. When a view has no entry, the call falls back to the superclass.
 * Node-info setup and actions consult the per-view entry only when hasPendingAdapterUpdates() returns
 * false and a layout manager is set; otherwise they take the default path directly. Weak keys let
 * entries disappear once their views are garbage collected.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class RecyclerAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final RecyclerHost host;
    /**
     * Keys are views and values are AccessibilityDelegateCompat instances; a view with no entry gets default handling.
     */
    public final WeakHashMap viewDelegates = new WeakHashMap();

    public RecyclerAccessibilityDelegate(RecyclerHost host) {
        this.host = host;
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        AccessibilityDelegateCompat delegate = (AccessibilityDelegateCompat) viewDelegates.get(host);
        return delegate != null
                ? delegate.dispatchPopulateAccessibilityEvent(host, event)
                : super.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public final AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
        AccessibilityDelegateCompat delegate = (AccessibilityDelegateCompat) viewDelegates.get(host);
        return delegate != null ? delegate.getAccessibilityNodeProvider(host) : super.getAccessibilityNodeProvider(host);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        RecyclerHost recyclerHost = this.host;
        // Both conditions must hold before the per-view entry is used. If hasPendingAdapterUpdates() is
        // true or there is no layout manager, the node info is filled in by the superclass alone.
        if (!recyclerHost.recyclerView.hasPendingAdapterUpdates() && recyclerHost.recyclerView.getLayoutManager() != null) {
            RecyclerView.LayoutManager layoutManager = recyclerHost.recyclerView.getLayoutManager();
            layoutManager.getClass();
            recyclerHost.recyclerView.getChildViewHolder(host);
            AccessibilityDelegateCompat delegate = (AccessibilityDelegateCompat) viewDelegates.get(host);
            if (delegate != null) {
                delegate.onInitializeAccessibilityNodeInfo(host, info);
            } else {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }
        } else {
            super.onInitializeAccessibilityNodeInfo(host, info);
        }
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        AccessibilityDelegateCompat delegate = (AccessibilityDelegateCompat) viewDelegates.get(host);
        if (delegate != null) {
            delegate.onInitializeAccessibilityEvent(host, event);
        } else {
            super.onInitializeAccessibilityEvent(host, event);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        RecyclerHost recyclerHost = this.host;
        // Here handled starts out true when the per-view path is skipped, which sends the action
        // straight to the superclass at the end.
        boolean handled = recyclerHost.recyclerView.hasPendingAdapterUpdates() || recyclerHost.recyclerView.getLayoutManager() == null;
        if (!handled) {
            AccessibilityDelegateCompat delegate = (AccessibilityDelegateCompat) viewDelegates.get(host);
            handled = delegate != null
                    ? delegate.performAccessibilityAction(host, action, args)
                    : super.performAccessibilityAction(host, action, args);
            // The result of the per-view entry or the superclass is returned as it is.
            return handled;
        }
        return super.performAccessibilityAction(host, action, args);
    }

    @Override
    public final void sendAccessibilityEvent(View host, int type) {
        AccessibilityDelegateCompat delegate = (AccessibilityDelegateCompat) viewDelegates.get(host);
        if (delegate != null) { delegate.sendAccessibilityEvent(host, type); return; }
        super.sendAccessibilityEvent(host, type);
    }

    @Override
    public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        AccessibilityDelegateCompat delegate = (AccessibilityDelegateCompat) viewDelegates.get(host);
        if (delegate != null) { delegate.sendAccessibilityEventUnchecked(host, event); return; }
        super.sendAccessibilityEventUnchecked(host, event);
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        AccessibilityDelegateCompat delegate = (AccessibilityDelegateCompat) viewDelegates.get(host);
        if (delegate != null) return delegate.onRequestSendAccessibilityEvent(host, child, event);
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        AccessibilityDelegateCompat delegate = (AccessibilityDelegateCompat) viewDelegates.get(host);
        if (delegate != null) { delegate.onPopulateAccessibilityEvent(host, event); return; }
        super.onPopulateAccessibilityEvent(host, event);
    }
}
