package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import welroren.mobile.bo.SamlIdentityProv;

public class SamlRedirectUrlBuilder
{
    /**
     * Deflates and encodes the given XML string by applying DEFLATE compression,
     * Base64 encoding and URL encoding, as required by the SAML specification.
     */
    private static String deflateAndEncode(String xml) throws IOException
    {
        // nowrap=true produces raw DEFLATE without the zlib header and checksum, as the SAML
        // HTTP-Redirect binding expects.
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(outputStream, deflater);

        deflaterOutputStream.write(xml.getBytes(StandardCharsets.UTF_8));
        // Closing finishes the deflater and flushes its last block; reading the buffer before this
        // would yield truncated data.
        deflaterOutputStream.close();

        return StringHelper.urlEncode(Base64Codec.encode(outputStream.toByteArray()));
    }

    /**
     * Constructs the redirect URL for a SAML IdP request.
     *
     * If a signing credential is provided, the query string will be signed and appended to the Redirect URL.
     */
    private static String buildRedirectUrl(String base64Request, String relayState, String destinationUrl, PrivateKeyCredential signingCredential) throws SamlException
    {
        String queryString;

        if (signingCredential != null) {
            // The request is already URL-encoded by deflateAndEncode, while the relay state is
            // encoded here before signing.
            queryString = SamlSigner.sign(base64Request, null, relayState == null ? null : StringHelper.urlEncode(relayState), signingCredential);
        } else {
            // base64Request is already URL-encoded, so it is appended as is.
            queryString = "SAMLRequest=" + base64Request;
            if (relayState != null) {
                queryString += "&RelayState=" + StringHelper.urlEncode(relayState);
            }
        }

        return destinationUrl + "?" + queryString;
    }

    /**
     * Constructs the SAML Redirect URL for the configured Identity Provider.
     *
     * The SAML request is built using the provided {@link SamlRequestBuilder},
     * encoded per SAML spec, signed if required, and appended to the IdP's SSO URL.
     *
     * If the request is successfully created, it gets recorded.
     */
    public static String createSamlRedirectUrl(SamlRequestBuilder requestBuilder, String relayState, Long orgId, String destinationUrl, String idpName, boolean testLogin, PrivateKeyCredential signingCredential) throws IOException, SamlException
    {
        XmlNode xmlElement = requestBuilder.buildXml();
        String samlRequestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xmlElement.toString();
        AppLog.info("Generated SAML Request: " + samlRequestXml);

        String base64Request = deflateAndEncode(samlRequestXml);

        String redirectUrl = buildRedirectUrl(base64Request, relayState, destinationUrl, signingCredential);

        AppLog.info("Generated SAML Redirect URL: " + redirectUrl);

        // Recording happens only after the URL was built; an exception in encoding or signing
        // skips it.
        SamlHelper.recordRequest(requestBuilder.getId(), idpName, orgId, testLogin);

        return redirectUrl;
    }

    /**
     * Builds SamlRequest using the given IdP config.
     * If enabled, sets a RelayState created from the organisation ID and the IdP name.
     */
    public static SamlRequestBuilder buildSamlRequest(SamlIdentityProv idp, Long orgId)
    {
        String relayState = null;
        
        // When relay state is disabled it stays null, and the redirect URL then carries no
        // RelayState parameter.
        if (idp.isRelayStateEnabled())
            relayState = SamlHelper.createRelayState(orgId, idp.getName());

        return new SamlRequestBuilder(LoginTextSetter.getLoginText(orgId)).withDestination(idp.getDestination())
                .withIssuer(idp.getIssuer())
                .withAudience(idp.getAudience())
                .withRelayState(relayState);
    }
}
