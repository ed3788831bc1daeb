/*
 * Builds a read-only page by joining a fixed sequence of HTML templates: a catalog base, a
 * signature portal configuration fragment, then one section per UI component. loadData fetches
 * nothing, and the output depends only on the template files. Update and delete requests are
 * refused by throwing the exception that notSupported returns.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Set;

public class ComponentCatalogPage extends AbstractPage
{
    /**
     * load data 
     * @param appContext the application context
     * @param connection the connection
     */
    @Override
    protected void loadData(AppContext appContext, Connection connection) {
    }

    /**
     * not implemented
     * @param appContext the application context
     * @param connection the connection
     * @throws ConflictException thrown exception
     */
    @Override
    protected void update(AppContext appContext, Connection connection) throws ConflictException {
        // notSupported only builds the exception, and this throw is what ends the request.
        throw notSupported();
    }

    /**
     * not implemented
     * @param appContext the application context
     * @param connection the connection
     * @throws ConflictException thrown exception
     */
    @Override
    protected void delete(AppContext appContext, Connection connection) throws ConflictException {
        throw notSupported();
    }
    
    /**
     * load pattern and include components for test
     * @return builder
     */
    @Override
    public StringBuilder render() {
        // The catalog base template comes first and every later template is appended after it, so
        // the order of these calls is the order of the sections in the output.
        StringBuilder builder = this.loadTemplate ( "pattern/pattern_componentcatalog.html" );
        
        // This signature portal configuration fragment sits between the base and the component
        // sections, outside the catalog's own pattern templates.
        builder.append(this.loadTemplate( "signatureportal/signatureportal_signature_spconfig.html" ));
        
        // Each following template is one component section, so adding a component to the catalog
        // means adding one append at the place where it should appear.
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_formbuildercanvas.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_dialog.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_busyspinner.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_collapsible.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_dynamic_rows.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_inputhelper.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_filterui.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_inputlookup.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_sortablelist.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_annotation.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_header_search.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_draggable.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_notification.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_modal.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_content_elements.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_tabcontainer.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_docviewer.html" ) );
        builder.append ( this.loadTemplate ( "pattern/pattern_componentcatalog_datetimepicker.html" ) );
        
        // The builder is returned with no JSON data inserted into it, since loadData adds nothing
        // for this page.
        return builder;
    }

    /**
     * validate access id
     * @return accessIds
     */
    @Override
    protected Set<Integer> getAccessIds() {
        // The catalog uses the shared common access set rather than a set kept for this page.
        return commonAccessIds;
    }
}
