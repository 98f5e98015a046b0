/*
 * Base for wrappers tied to one ValueHolder and a list of holders. Subclasses supply onRelease,
 * and destroy runs it and then clears. Equality and hashing depend only on those two references.
 */
package yoda.rearch.map.wrappers;

import java.util.List;

public abstract class ResourceWrapper<W extends ResourceWrapper> {

    private ValueHolder<?,W> holder;
    private List<ValueHolder<?,W>> holderList;

    public ResourceWrapper(ValueHolder<?,W> holder, List<ValueHolder<?,W>> holderList) {
        this.holder = holder;
        this.holderList = holderList;
    }

    protected abstract void onRelease();

    /**
     * The references are dropped only when holderList is non-null. finalize() is then called
     * directly, and any Throwable it throws is printed and not rethrown.
     */
    public void clear() {
        if (holderList != null) {
            holder = null;
            holderList = null;
        }

        try {
            finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the underlying resources through onRelease() and then clears the held references.
     */
    public void destroy(){
        onRelease();
        clear();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ResourceWrapper) {
            ResourceWrapper other = (ResourceWrapper) obj;
            // Compares by reference identity, so two cleared wrappers with both fields null are
            // equal.
            return holder == other.holder && holderList == other.holderList;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a wrapper with both fields null hashes to 0.
        int result = holder != null ? holder.hashCode() : 0;
        result = holderList != null ? 31 * result + holderList.hashCode() : result;
        return result;
    }
}
