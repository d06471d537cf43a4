package com.galbevel.buxue

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File

/**
 * A folder that the user picks with the system picker, for the tests: one flat folder on disk
 * served by the document calls that DocumentsContract and ContentResolver make (children query,
 * create, delete, open). The tree's document id is "root". (Robolectric's resolver calls the
 * query form that DocumentsProvider refuses, so this is a plain provider.)
 */
class FolderDocumentsProvider : ContentProvider() {
    /**
     * The test sets this after setupContentProvider and before any call; every call reads it.
     */
    lateinit var folder: File

    override fun onCreate() = true

    /**
     * The tree's own id is the folder; any other id is a file name directly inside it.
     */
    private fun file(id: String) = if (id == ROOT) folder else File(folder, id)

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // With no projection asked for, only id and name are kept; add() skips columns the cursor
        // lacks.
        val cursor = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME))
        // A children query lists the whole folder; any other URI is answered for its one document.
        val ids = if (uri.lastPathSegment == "children") folder.list()!!.toList() else listOf(DocumentsContract.getDocumentId(uri))
        for (id in ids) {
            val f = file(id)
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, f.name)
                .add(Document.COLUMN_LAST_MODIFIED, f.lastModified()).add(Document.COLUMN_SIZE, f.length())
        }
        return cursor
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        // Both handled calls carry their target URI in extras under "uri"; a call without one
        // throws.
        val uri = extras!!.getParcelable<Uri>("uri")!!
        val out = Bundle()
        when (method) {
            "android:createDocument" -> {
                val name = extras.getString(Document.COLUMN_DISPLAY_NAME)!!
                // An existing file of that name is kept as it is.
                File(folder, name).createNewFile()
                // The new document's id is its file name, so later opens and deletes find it
                // through file().
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, name))
            }
            "android:deleteDocument" -> file(DocumentsContract.getDocumentId(uri)).delete()
        }
        return out
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String = "application/octet-stream"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val ROOT = "root"
    }
}
