/*
 * Keeps one shared navigation stack of pages, with index 0 as the active page, plus values stored
 * per page id. setController pushes a new page, or pops everything above a page that is already on
 * the stack. removeActiveController and removeToController pop pages and drop their values too. A
 * back page is held apart from the stack for callers to set and read.
 */
package com.peltafen.gpsapp.base;

import android.util.SparseArray;

import java.util.ArrayList;

public class FlowController {
    private static FlowController instance;
    private ArrayList<IControllerPage> controllerIds;
    /**
     * Values keyed by page id; ControllerId ids are enum ordinals.
     */
    private SparseArray<Object> values;
    private IControllerPage backControllerId;

    private FlowController() {
        controllerIds = new ArrayList<>();
        values = new SparseArray<>();
    }

    public static FlowController get() {
        if (instance == null) {
            instance = new FlowController();
        }
        return instance;
    }

    public void setController(IControllerPage controllerId) {
        // Pages are compared by id, so setting the active page again does nothing; on an empty
        // stack this also skips NO_PAGE, whose id getActive reports.
        if (getActive() == controllerId.getId()) {
            return;
        }
        if (controllerIds.isEmpty()) {
            controllerIds.add(controllerId);
        } else {
            int pos = controllerIds.lastIndexOf(controllerId);
            // The page is already on the stack, so removing the pos entries above it makes it
            // active. For example, [C, B, A] with A at index 2 drops C and B and leaves [A]; the
            // values stored for C and B stay.
            if (pos != -1) {
                for (int i = (pos - 1); i > -1; i--) {
                    controllerIds.remove(0);
                }
            } else {
                controllerIds.add(0, controllerId);
            }
        }
    }

    public <T> void setValues(IControllerPage controllerId, T value) {
        values.put(controllerId.getId(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValues(IControllerPage controllerId) {
        return (T) values.get(controllerId.getId());
    }

    public int getActive() {
        if (controllerIds.isEmpty()) {
            return ControllerId.NO_PAGE.getId();
        } else {
            return controllerIds.get(0).getId();
        }
    }

    public int getPrevController(int position) {
        // Index 0 is the active page; any position outside the stack gives NO_PAGE's id.
        if (position < 0 || position > controllerIds.size() - 1) {
            return ControllerId.NO_PAGE.getId();
        }
        return controllerIds.get(position).getId();
    }

    public void removeActiveController() {
        if (controllerIds.isEmpty()) {
            return;
        }
        IControllerPage controllerId = controllerIds.remove(0);
        values.remove(controllerId.getId());
    }

    public void removeValue(IControllerPage controllerId) {
        if (values.size() == 0) {
            return;
        }
        values.remove(controllerId.getId());
    }

    public void removeController(IControllerPage controllerId) {
        if (controllerIds.isEmpty()) {
            return;
        }
        // List.remove drops only the first occurrence and leaves the page's value stored.
        controllerIds.remove(controllerId);
    }

    public void removeToController(IControllerPage controllerId) {
        if (controllerIds.isEmpty()) {
            return;
        }
        // Without this check the loop below would pop the whole stack and wipe its values.
        if (!contains(controllerId)) {
            return;
        }
        while (!controllerIds.isEmpty()) {
            // Reference comparison, which matches enum constants; the target page stays active.
            if (controllerIds.get(0) == controllerId) {
                break;
            }
            IControllerPage id = controllerIds.remove(0);
            values.remove(id.getId());
        }

    }

    public boolean contains(IControllerPage controllerId) {
        return controllerIds.contains(controllerId);
    }

    public void clear() {
        controllerIds.clear();
        values.clear();
        backControllerId = null;
    }

    public void clearKey() {
        // Unlike clear, keeps the stored values.
        controllerIds.clear();
        backControllerId = null;
    }

    public IControllerPage getBackControllerId() {
        return backControllerId;
    }

    public void setBackControllerId(IControllerPage backControllerId) {
        if (backControllerId != null) {
            this.backControllerId = backControllerId;
        } else {
            this.backControllerId = null;
        }
    }
}
