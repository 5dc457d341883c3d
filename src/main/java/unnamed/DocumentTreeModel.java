/*
 * Presents the document held by a pointer as a Swing tree whose root is the pointer's current
 * value. rebuildTree stores each container's children as a "#tree.children" property on the
 * document and its templates, and the TreeModel queries read that property back. Listeners
 * attached through the two label visitors rebuild the tree on structural insertions or removals,
 * and fire node-changed events when a labeled property changes. A change of the document pointer
 * moves those listeners onto the new document's prototype and rebuilds the tree.
 */
package unnamed;

import com.talvitec.model.core2.AbstractEventListener;
import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.EventListener;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Property;
import com.talvitec.model.core2.SetPropertyCommand;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.Visitor;
import com.talvitec.util.ObservablePointer;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class DocumentTreeModel implements TreeModel {
    private EventListenerList listeners = new EventListenerList();
    private ObservablePointer documentPointer;
    private ObservablePointer systemPointer;

    /**
     * Run over a document prototype; for each labeled element that LabelVisitor reports, it
     * subscribes to structural events on the element and to changes of its labeled property.
     */
    public Visitor addListenersVisitor = new LabelVisitor() {
        @Override
        public void onLabel(Element element, String labeledName) {
            element.addListener(structureListener);
            element.getProperty(labeledName).addListener(propertyListener);
        }
    };

    /**
     * Mirror of addListenersVisitor; it detaches the same shared structureListener and
     * propertyListener objects, so both visitors must keep naming the same fields.
     */
    public Visitor removeListenersVisitor = new LabelVisitor() {
        @Override
        public void onLabel(Element element, String labeledName) {
            element.removeListener(structureListener);
            element.getProperty(labeledName).removeListener(propertyListener);
        }
    };

    private EventListener structureListener = new AbstractEventListener() {
        public void afterInsertion(Node container, Node node) {
            // The system pointer's value is captured before the rebuild and set again after it, so
            // the pointer ends with the value it had before the insertion.
            Object rootBeforeFix = systemPointer.value;

            rebuildTree((Document)documentPointer.value);

            // restore the previous value after the rebuild
            systemPointer.setValue(rootBeforeFix);
        }

        public void afterRemoval(Node container, Node node) {
            // Removal rebuilds without saving or restoring the system pointer.
            rebuildTree((Document)documentPointer.value);
        }
    };

    private EventListener propertyListener = new AbstractEventListener() {
        public void propertyChanged(Property property, String name, Object oldValue, Object newValue) {
            // The changed property belongs to a labeled element; the event names that element as a
            // changed child of its own parent, at the index the parent's "#tree.children" list
            // gives it.
            Element locationEl = property.getParent();
            Element templateEl = locationEl.getParent();
            Object[] children = new Object[]{locationEl};

            int[] params = new int[]{getIndexOfChild(templateEl, locationEl)};

            TreeModelEvent treeModelEvent = new TreeModelEvent(this, new TreePath(templateEl), params, children);
            fireTreeNodesChanged(treeModelEvent);
        }
    };

    public DocumentTreeModel(ObservablePointer documentPointer, ObservablePointer systemPointer) {
        this.documentPointer = documentPointer;
        this.systemPointer = systemPointer;

        // Each pointer notification passes the notified value to setDocument, which detaches
        // listeners from that value's prototype and attaches them to the pointer's current
        // document.
        documentPointer.addObserver(new Observer() {
            public void update(Observable pointer, Object newValue) {
                setDocument((Document)newValue);
            }
        });

        // init tree
        setDocument(null);
    }

    // for document proto-instance changes
    private void rebuildTree(Document document) {
        // stores the tree children of the document and its templates as "#tree.children" properties
        document.acceptSafe(new AbstractVisitor() {
            // Returns the container's own property with this tag, creating it with an empty string
            // when absent, so the declaration entry, and for the document the system entry, always
            // exists as a child.
            private Property makeProperty(Element container, String tag) {
                Property property = container.getLocalProperty(tag);
                if (property == null)
                    property = container.setProperty(tag, "");
                return property;
            }

            @Override
            public void visitDocument(Document document) throws Exception {
                // Children order: the declaration property first, then each direct child node in
                // sibling order, then the system property; a document with two templates gets four
                // entries.
                Vector children = new Vector();

                children.add(makeProperty(document, "declaration"));

                for (Node child = document.getFirst(); child != null; child = child.getNext())
                    children.add(child);

                children.add(makeProperty(document, "system"));

                document.setProperty("#tree.children", children);

                // Continuing the default traversal makes the templates inside the document get
                // visited too.
                super.visitDocument(document);
            }

            public void visitTemplate(Template template) throws Exception {
                Vector children = new Vector();
                // A template's only tree child is its declaration property; the template's own
                // nodes are not listed.
                children.add(makeProperty(template, "declaration"));

                template.setProperty("#tree.children", children);
            }
        });

        // The whole tree is reported as changed from the root, since every children list was
        // replaced.
        fireTreeStructureChanged(new TreeModelEvent(this, new TreePath(getRoot())));
    }

    // for document instance changes
    private void setDocument(Document oldDocument) {
        // Listeners live on the prototype, not the document itself; a null argument, as on
        // construction, skips the detach step.
        if (oldDocument != null)
            oldDocument.getPrototype().acceptSafe(removeListenersVisitor);

        Document newDocument = (Document)documentPointer.value;

        if (newDocument != null) {
            newDocument.getPrototype().acceptSafe(addListenersVisitor);

            rebuildTree(newDocument);
        }
    }

    public Object getRoot() {
        return documentPointer.value;
    }

    private static Vector getChildren(Object object) {
        return (Vector)((Element)object).getPropertyValue("#tree.children");
    }

    /**
     * Any node without a "#tree.children" value is a leaf with zero children, such as the
     * declaration and system properties.
     */
    public boolean isLeaf(Object object) {
        return getChildren(object) == null;
    }

    public int getChildCount(Object object) {
        Vector children = getChildren(object);
        return children == null ? 0 : children.size();
    }

    public Object getChild(Object object, int i) {
        return getChildren(object).get(i);
    }

    public int getIndexOfChild(Object parent, Object object) {
        return getChildren(parent).indexOf(object);
    }

    public void valueForPathChanged(TreePath treePath, Object object) {
        Object lastPathComponent = treePath.getLastPathComponent();
        // Only template renames are applied: the edited value's text becomes the template's name
        // through a command executed on its document, and edits to any other node are ignored.
        if (lastPathComponent instanceof Template) {
            Template template = (Template)lastPathComponent;
            template.getDocument().execute(new SetPropertyCommand(template, "name", object.toString()));
        }
    }

    public void addTreeModelListener(TreeModelListener treeModelListener) {
        listeners.add(TreeModelListener.class, treeModelListener);
    }

    public void removeTreeModelListener(TreeModelListener treeModelListener) {
        listeners.remove(TreeModelListener.class, treeModelListener);
    }

    private void fireTreeNodesChanged(TreeModelEvent e) {
        if (listeners == null)
            return;

        // for each listener, the list holds class and listener pairs
        Object[] listenerList = listeners.getListenerList();
        // Walking the pair list from its end notifies the most recently added listener first.
        for (int i = listenerList.length - 2; i >= 0; i -= 2)
            if (listenerList[i] == TreeModelListener.class)
                ((TreeModelListener)listenerList[i + 1]).treeNodesChanged(e);
    }

    private void fireTreeStructureChanged(TreeModelEvent e) {
        if (listeners == null)
            return;

        // for each listener, the list holds class and listener pairs
        Object[] listenerList = listeners.getListenerList();
        for (int i = listenerList.length - 2; i >= 0; i -= 2)
            if (listenerList[i] == TreeModelListener.class)
                ((TreeModelListener)listenerList[i + 1]).treeStructureChanged(e);
    }
}
