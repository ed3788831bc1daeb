package welroren.secsignersigg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import welroren.mobile.portal.bo.PortalNote;

public class PortalNoteDao extends ResponseReader<PortalNote> {

    public PortalNoteDao(AppContext appContext, ReaderOptions readerOptions) {
        super(appContext, readerOptions);
    }

    @Override
    protected PortalNote createEmptyEntity() {
        return new PortalNote();
    }

    /**
     * Unlike the other finders, this one does not check noteId for null before delegating.
     */
    public PortalNote findById(Long noteId, Connection conn) throws SQLException, DatabaseException {
        return selectById(noteId, conn);
    }

    /*
     * Finds all notes in a specific folder.
     * 
     * @param folderId the element's folder_id
     * 
     * @param conn is the SQLconnection
     */
    public List<PortalNote> findNotesInFolder(Long folderId, Connection conn)
            throws SQLException {
        
        // A null id fails here with this message, before any example object is built.
        Objects.requireNonNull(folderId, "Cannot get notes of folder. The folder id is null.");
        
        // A query-by-example object. The folder id is the only criterion set here.
        PortalNote qbeNote = new PortalNote();
        qbeNote.setFolderId(folderId);
        
        List<PortalNote> noteList = selectByExample(qbeNote, conn);        
        return toNoteList(noteList, conn);
        
    }
    
    /**
     * Counts with the same folder criterion as findNotesInFolder, without loading the notes.
     */
    public long countNotesInFolder(Long folderId, Connection conn)
            throws SQLException {
        
        Objects.requireNonNull(folderId, "Cannot get number of notes of folder. The folder id is null.");
        
        PortalNote qbeNote = new PortalNote();
        qbeNote.setFolderId(folderId);
        
        return countByExample(qbeNote, conn);        
    }
    
    
    /*
     * Finds all notes on a specific document.
     * 
     * @param documentId the element's document_id
     * 
     * @param conn - SQLconnection
     */
    public List<PortalNote> findNotesOnDocument(Long documentId, Connection conn) throws SQLException {
        
        Objects.requireNonNull(documentId, "Cannot get notes of document. The document id is null.");
        
        PortalNote qbeNote = new PortalNote();
        qbeNote.setDocumentId(documentId);
        
        // A query-by-example object. The document id is the only criterion set here.
        List<PortalNote> notes = selectByExample(qbeNote, conn);
        return toNoteList(notes, conn);
    }

    public long countNotesOnDocument(Long documentId, Connection conn) throws SQLException {
        
        Objects.requireNonNull(documentId, "Cannot get number of notes of document. The document id is null.");
        
        PortalNote qbeNote = new PortalNote();
        qbeNote.setDocumentId(documentId);
        
        return countByExample(qbeNote, conn);
    }
        
    /*
     * Returns the specified result list unchanged.
     * 
     * @param resultList the raw result list
     * 
     * @param conn the SQLConnection
     * 
     * @return the result list
     */
    private final List<PortalNote> toNoteList(@NotNull List<PortalNote> resultList, Connection conn) {
        // Returns the same list instance. conn is not used.
        return resultList;
    }
    
    /*
     * Deletes the note with the specified ID.
     */
    public void deleteNote(Long noteId, Connection conn)
            throws DeletionException, DatabaseException, SQLException {
        
        Objects.requireNonNull(noteId, "Cannot delete note. The note id is null.");
        
        PortalNote qbeNote = new PortalNote();
        qbeNote.setId(noteId);
        
        // Uses deleteOneByExample, unlike the bulk deletes below, which use deleteByExample.
        deleteOneByExample(qbeNote, conn);
    }
    
    
    /*
     * Deletes all notes on the specified document.
     * 
     * @param documentId the document's ID
     * 
     * @param conn the SQLConnection
     */
    public void deleteNotesOnDocument(Long documentId, Connection conn) throws DatabaseException, SQLException {
        
        Objects.requireNonNull(documentId, "Cannot delete notes on document. The document id is null.");
        
        PortalNote qbeNote = new PortalNote();
        qbeNote.setDocumentId(documentId);
        
        // The number of deleted rows is only logged. This method does not check it.
        long deletedCount = deleteByExample(qbeNote, conn);
        Logger.info("Deleted " + deletedCount + " notes on document with ID " + documentId + ".");
    }
    
    
    /*
     * Deletes all notes in the specified folder.
     * 
     * @param folderId the folder's ID
     * 
     * @param conn the SQLConnection
     */
    public void deleteNotesInFolder(Long folderId, Connection conn) throws DatabaseException, SQLException {
        
        Objects.requireNonNull(folderId, "Cannot delete notes on folder. The folder id is null.");
        
        PortalNote qbeNote = new PortalNote();
        qbeNote.setFolderId(folderId);
        
        // The number of deleted rows is only logged. This method does not check it.
        long deletedCount = deleteByExample(qbeNote, conn);
        Logger.info("Deleted " + deletedCount + " notes on folder with ID " + folderId + ".");
    }
}
