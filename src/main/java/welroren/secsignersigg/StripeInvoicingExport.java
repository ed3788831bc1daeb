/*
 * Builds a ZIP download of a period's Stripe invoices, holding an invoices.csv summary and one PDF
 * per invoice number. get pages through StripeClient.fetchInvoices until has_more is false.
 * buildCsv writes the CSV rows while collecting number-to-PDF-URL pairs, and writePdfEntry renders
 * each URL into the archive. The archive is written to a temp file, then reopened as the stream of
 * a FileDownloadResult placed in result. Any other GET leaves result untouched, and render returns
 * the page pattern.
 */
package welroren.secsignersigg;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Exports the Stripe invoices of a period as a ZIP archive with a CSV overview and the invoice PDFs.
 */
public class StripeInvoicingExport extends AbstractPage {

	@Override
	protected Set<Integer> getAllowedIds() {
		return allowedIds;
	}
	
	@Override
	protected void get(AppContext appContext, Connection con) throws SQLException, DatabaseException, ConflictException {
		if(!hasPermission("welroren.secsignid.rest.v2.StripeTransaction.getTransactions", appContext, con)) {
			throw new ConflictException("User is not allowed to get Stripe invoicing data", 403);
		}

		// The export runs only when there is a single path parameter equal to getdata, in any
		// letter case. Other GETs do nothing here.
		if (getParameterCount() == 1 && "getdata".equalsIgnoreCase(getParameter(0))) {
			Date begin, end;
			try {
				begin = DateParser.parse(findParameter("begin"));
				end = DateParser.parse(findParameter("end"));				
			} catch(ParseException ex) {
				throw new ConflictException("Can't parse dates", 400, ex);
			}

			// If either date is null, the request is refused with 400.
			if (begin == null || end == null) {
				throw new ConflictException("Can't parse the dates", 400);
			}
			
			Logger.info("Getting Stripe Invoicing date from " + begin + " to " + end);			
			
			boolean hasMore = true;
			String startingAfter = null;
			JsonArray mergedData = null;
			try {
				// Cursor paging: each further request passes the id of the last object collected
				// so far as startingAfter, and later pages are appended to the first page's array.
				// For pages [a,b] and [c], the second call uses b's id, and the loop ends when
				// has_more is false.
				while(hasMore) {
					JsonObjectNode jsonResponse = StripeClient.fetchInvoices(begin, end, startingAfter, true, getOrgId());
					JsonArray data = jsonResponse.getArray("data");
					if(mergedData == null) {
						mergedData = data;
					} else {
						mergedData.addAll(data);
					}
					
					boolean hasMore_ = (boolean) jsonResponse.get("has_more");
					if(hasMore_) {
						JsonObjectNode lastObj = mergedData.getObject(mergedData.size() - 1);
						hasMore = true;
						startingAfter = lastObj.getString("id");
					} else {
						hasMore = false;
					}
					Logger.debug(jsonResponse.toString());
				}
				
				Logger.debug("Received " + mergedData.size() + " invoice objects");
				// Keyed by invoice number, so two invoices with the same number yield one PDF, and
				// HashMap order decides the order of the PDF entries.
				Map<String, String> invoiceNumberUrlMappings = new HashMap<String, String>();
				StringBuilder dataCsv = buildCsv(mergedData, invoiceNumberUrlMappings);				
				byte[] csvContent = dataCsv.toString().getBytes(StandardCharsets.UTF_8);
				
				// Each export writes its own ZIP in the temp directory. try-with-resources closes it
				// fully before it is reopened for the download.
				Path zipPath = Files.createTempFile("stripe-invoicing-export", ".zip");
				try (FileOutputStream fos = new FileOutputStream(zipPath.toFile()); ZipOutputStream zos = new ZipOutputStream(fos);) {
					// invoices.csv is written first, then one PDF entry per invoice number.
					zos.putNextEntry(new ZipEntry("invoices.csv"));
					zos.write(csvContent);
					zos.closeEntry();
					
					for(Map.Entry<String, String> entry : invoiceNumberUrlMappings.entrySet()) {
						writePdfEntry(entry.getKey(), entry.getValue(), zos);
					}
				}
				
				FileDownloadResult fileDownloadResult = new FileDownloadResult(new FileInputStream(zipPath.toFile()), zipPath.toFile().length(), null, "stripe-invoicing-export.zip");
				this.result.put("download", fileDownloadResult);
				// The file is deleted only at JVM exit, so it stays on disk while the download
				// stream reads it.
				zipPath.toFile().deleteOnExit();
			} catch (JsonTypeException | IOException ex) {
				// JSON type errors and IO failures, including those from writing PDF entries, are
				// reported as 400. A DatabaseException from PDF rendering propagates out of get.
				throw new ConflictException("Can't parse invoice data", 400, ex);
			}
		}
	}
	
	private final void writePdfEntry(String invoiceNumber, String url, ZipOutputStream zos) throws IOException, DatabaseException {
		// The entry is named after the invoice number plus .pdf. Its content is rendered from the
		// invoice's PDF URL with the app's PDF title, subtitle and footer.
		zos.putNextEntry(new ZipEntry(invoiceNumber + ".pdf"));
		zos.write(PdfRenderer.render(url, true, AppContext.getInstance().getPdfTitle(), AppContext.getInstance().getPdfSubtitle(), AppContext.getInstance().getPdfFooter(), false).getContent());
		zos.closeEntry();
	}

	private final StringBuilder buildCsv(JsonArray jsonData, Map<String, String> invoiceNumberUrlMappings) throws JsonTypeException {
		  final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
		  StringBuilder csv = new StringBuilder();
		  csv.append("date,invoice_id,number,currency,total,total_excluding_tax,customer_id,customer_name,customer_email");
		  csv.append("\r\n");

		  for(int i = 0;i < jsonData.size();i++) {
			JsonObjectNode invoice = jsonData.getObject(i);
			String number = invoice.getString("number");
			String pdfUrl = invoice.getString("invoice_pdf");
			invoiceNumberUrlMappings.put(number, pdfUrl);
			
			JsonObjectNode statusTransitions = invoice.getObject("status_transitions");
			String dateFinalized = statusTransitions.getString("finalized_at");
			// The row date is the finalization time, converted from epoch seconds in the server's
			// default zone and printed as dd.MM.yyyy, so the printed day can depend on that zone.
			LocalDate date = epochSecondsToLocalDate(dateFinalized);
			String dateString = date.format(formatter);

			csv.append(dateString).append(',');
			csv.append(csvText(invoice.getString("id"))).append(',');

			csv.append(csvText(number)).append(',');
			csv.append(csvText(invoice.getString("currency"))).append(',');
			csv.append(formatAmount(invoice.getString("total"))).append(',');
			csv.append(formatAmount(invoice.getString("total_excluding_tax"))).append(',');
			
			csv.append(csvText(invoice.getString("customer"))).append(',');
			csv.append(csvText(invoice.getString("customer_name"))).append(',');
			csv.append(csvText(invoice.getString("customer_email")));
			csv.append("\r\n");
		  }		  
		  return csv;
	}
	
	/**
	 * A text field for the CSV: quoted, with its quotes doubled, when it holds a comma, a quote or a
	 * line break.
	 */
	private final String csvText(String value) {
		// For example, a"b,c becomes "a""b,c" wrapped in quotes, while plain text and null pass
		// through unchanged.
		if (value == null || !value.matches("(?s).*[,\"\r\n].*")) {
			return value;
		}
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	private final String formatAmount(String centAmountStr) {
		// Cent strings are padded to at least three digits and then split before the last two: "5"
		// gives 0,05, "42" gives 0,42, and "1234" gives 12,34. The result is always quoted so the
		// decimal comma does not split the CSV field.
		if(centAmountStr.length() == 1) {
			centAmountStr = "00"+centAmountStr;
		} else if (centAmountStr.length() == 2) {
			centAmountStr = "0"+centAmountStr;		
		}
		int split = centAmountStr.length() - 2;
		String beforeComma = centAmountStr.substring(0, split);
		String afterComma = centAmountStr.substring(split);
		return "\"" + beforeComma +',' + afterComma + "\"";
	}
	
	private final LocalDate epochSecondsToLocalDate(String timestampStr) {
	    return Instant.ofEpochSecond(Long.parseLong(timestampStr))
	            .atZone(ZoneId.systemDefault())
	            .toLocalDate();
	}	
	
	@Override
	protected void post(AppContext appContext, Connection con) throws SQLException, DatabaseException, ConflictException {
		throw createUnsupportedOperation();		
	}
	
	@Override
	protected void delete(AppContext appContext, Connection con) throws SQLException, DatabaseException, ConflictException {
		throw createUnsupportedOperation();		
	}
	
	@Override
	public StringBuilder render() {
		return loadPattern("pattern/pattern_stripeinvoicing.html");
	}
}
