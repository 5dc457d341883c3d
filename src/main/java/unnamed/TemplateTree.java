/*
 * Shows the document's element tree through a DocumentTreeModel. Each Element is labelled by a
 * two-step property lookup: "#tree.label" names the property that holds its text. Only Template
 * nodes get an icon and can be renamed in place. Selection is kept in step both ways: picking a
 * node writes it into the sel pointer, and when sel changes, update rebuilds the root-to-element
 * path by walking parents and selects that path.
 */
package unnamed;

import com.talvitec.model.core2.Element;
import com.talvitec.model.core2.Template;
import com.talvitec.util.ObservablePointer;

import java.awt.Component;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class TemplateTree extends JTree implements Observer {

	private ObservablePointer selection;

	public TemplateTree(ObservablePointer doc, ObservablePointer sel) {

		super(new DocumentTreeModel(doc, sel));
		DefaultTreeCellRenderer renderer =
			new DefaultTreeCellRenderer() {

				public ImageIcon icon;

				{
					URL iconUrl = ClassLoader.getSystemResource("com/talvitec/resource/images/templateicon.gif");
					// If the image is not on the classpath the icon stays null, so Template rows
					// are shown without one.
					icon = (iconUrl == null) ? null : new ImageIcon(iconUrl);
				}

				@Override
				public final Component getTreeCellRendererComponent(
					JTree tree,
					Object object,
					boolean selected,
					boolean expanded,
					boolean leaf,
					int row,
					boolean hasFocus) {

					Element item = (Element) object;
					// The value of "#tree.label" is itself a property name, and the row text is
					// the value stored under that name.
					String label = item.getPropertyValue("#tree.label").toString();
					String name = item.getPropertyValue(label).toString();
					// Passes the looked-up name instead of the Element, so the default renderer
					// shows that text rather than the element's toString.
					super.getTreeCellRendererComponent(tree,name,selected,expanded,leaf,row,hasFocus);
					if(object instanceof Template) {
						setIcon(icon);
					}
					return this;

				}

			}
		;
		setCellRenderer(renderer);
		setCellEditor(
			new DefaultTreeCellEditor(this,renderer) {

				@Override
				public final Component getTreeCellEditorComponent(
					JTree tree,
					Object object,
					boolean selected,
					boolean expanded,
					boolean leaf,
					int row) {

					if(object instanceof Template) {
						Element item = (Element) object;
						String label = item.getPropertyValue("#tree.label").toString();
						String name = item.getPropertyValue(label).toString();
						return super.getTreeCellEditorComponent(tree,name,selected,expanded,leaf,row);
					}
					// Non-template rows get no editor; isPathEditable already keeps editing from
					// starting on them.
					return null;

				}

			}
		);
		setEditable(true);
		// With single selection, getLastSelectedPathComponent is the one selected node, or null
		// after the selection is cleared.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setRootVisible(true);
		setInvokesStopCellEditing(true);
		expandRow(0);
		putClientProperty("JTree.lineStyle","Angled");
		addTreeSelectionListener(
			new TreeSelectionListener() {

				public final void valueChanged(TreeSelectionEvent event) {

					// Publishes the tree's selection to the shared pointer, including null when
					// nothing is selected.
					sel.setValue(getLastSelectedPathComponent());

				}

			}
		);
		sel.addObserver(this);
		selection = sel;

	}

	public final void update(Observable input, Object selected) {

		Element element = (Element) selection.value;
		if(element != null) {
			// First counts the element's depth, then fills the array from the end. For element E
			// under P under root R, i becomes 3 and the path is [R, P, E].
			int i = 0;
			Element temp = element;
			while(temp != null) {
				i++;
				temp = temp.getParent();
			}
			Object[] path = new Object[i];
			while(--i >= 0) {
				path[i] = element;
				element = element.getParent();
			}
			setSelectionPath(new TreePath(path));
		} else {
			// A null pointer value clears the tree's selection.
			clearSelection();
		}

	}

	@Override
	public final boolean isPathEditable(TreePath path) {

		return path.getLastPathComponent() instanceof Template;

	}





}
