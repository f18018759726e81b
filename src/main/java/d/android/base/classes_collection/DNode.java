/*
 * Builds a tree in which each node keeps its children as a doubly linked sibling chain with first
 * and last pointers; add appends a child and sets its parent, and remove unlinks a child from that
 * chain.
 */
package d.android.base.classes_collection;

public class DNode {
    protected DNode firstChild;
    protected DNode lastChild;
    protected DNode nextSibling;
    protected DNode parent;
    protected DNode previousSibling;

    public DNode getNextSibling() {
        return nextSibling;
    }

    public DNode getPreviousSibling() {
        return previousSibling;
    }

    public DNode getParent() {
        return parent;
    }

    public DNode getFirstChild() {
        return firstChild;
    }

    public DNode getLastChild() {
        return lastChild;
    }

    public boolean hasChildNodes() {
        return firstChild != null;
    }

    /**
     * Appends at the end: an empty node gets the child as both first and last, otherwise the old
     * last child links to it.
     */
    public DNode add(DNode child) {
        child.parent = this;
        if (lastChild == null) {
            firstChild = child;
            lastChild = child;
        } else {
            lastChild.nextSibling = child;
            child.previousSibling = lastChild;
            lastChild = child;
        }
        return child;
    }

    /**
     * Unlinks the child from its siblings and returns it; the node's parent stays unchanged.
     */
    public DNode remove(DNode node) {
        // A null previousSibling marks the first child, so firstChild moves on; a null nextSibling
        // likewise marks the last child.
        if (node.previousSibling == null)
            firstChild = node.nextSibling;
        else
            node.previousSibling.nextSibling = node.nextSibling;
        if (node.nextSibling == null)
            lastChild = node.previousSibling;
        else
            node.nextSibling.previousSibling = node.previousSibling;
        node.previousSibling = null;
        node.nextSibling = null;
        return node;
    }
}
