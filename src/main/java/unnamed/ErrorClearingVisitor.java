/*
 * Clears the "errors" property of each visited element, then hands the element on to the inherited
 * visitElement.
 */
package unnamed;

import com.talvitec.model.core2.AbstractVisitor;
import com.talvitec.model.core2.Element;

public final class ErrorClearingVisitor extends AbstractVisitor {


  @Override
  public final void visitElement(final Element element) throws Exception {
    assert(element != null);
    element.setProperty("errors", null);
    super.visitElement(element);
  }


}
