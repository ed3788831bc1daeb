/*
 * Contract for document storage: handles HTTP requests within a process context, reports
 * availability, opens stored content by location and saves signature files, optionally skipping
 * validity checks.
 */
package welroren.secsignersigg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public interface DocumentStorage {
	ProcessResult process(ProcessContext context, HttpRequestWrapper request) throws IOException;

	boolean isAvailable();
	
	InputStream openStream(@NotNull StorageLocation location) throws FileNotFoundException, ConflictException;

	void save(@NotNull SignatureFile signatureFile, @NotNull StorageLocation location, boolean ignoreValidityCheck) throws DatabaseException;
}
