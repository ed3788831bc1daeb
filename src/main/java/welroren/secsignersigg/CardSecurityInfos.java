/*
 * Parses the DER contents of EF.CardAccess or EF.CardSecurity into PACE domain parameters, chip
 * authentication parameters and key, restricted identification key lengths and protocol support
 * flags. The constructor walks each top-level SecurityInfo entry in file order, dispatches on its
 * protocol OID, checks versions and algorithm OIDs, and stores results in fields, so a later entry
 * of the same kind overwrites an earlier one. Unknown OIDs and bad versions abort with
 * ParseException. So does a missing PACE domain parameter set, or, for EF.CardSecurity only, a
 * missing chip authentication public key. Subclasses read the results through the protected
 * getters once construction has finished.
 */
package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Base class for some infos in the EF.CARDACCESS and EF.CARDSEC.
 */
public abstract class CardSecurityInfos {

    /**
     * Assigned only together with paceDomainParamsAux, from either an explicit
     * PACEDomainParameterInfo or a recognised PACEInfo.parameterId; non-null once the constructor
     * returns.
     */
    private DomainParameters paceDomainParams;

    /**
     * A separate instance of the same parameters on which prepare() has been called;
     * paceDomainParams itself is never prepared in this class.
     */
    private DomainParameters paceDomainParamsAux;

    private DomainParameters chipAuthDomainParams;

    /**
     * Raw bytes of the BIT STRING from ChipAuthenticationPublicKeyInfo; required when parsing
     * EF.CardSecurity.
     */
    private byte[] chipAuthPublicKey;

    /**
     * Key length from a RestrictedIdentificationInfo whose ProtocolParams flag is true; stays 0
     * when no such entry exists. restrictedIdPrivate holds the same for a false flag.
     */
    private int restrictedIdPublic;

    private int restrictedIdPrivate;

    /**
     * Set when a valid version 2 TerminalAuthenticationInfo is found; chipAuthSupported is set the
     * same way by a valid ChipAuthenticationInfo.
     */
    private boolean terminalAuthSupported;

    private boolean chipAuthSupported;

    /**
     * Parsing of the EF.CARDACCESS or EF.CARDSEC.
     *
     * @param   isCardSecurity   flag to identify the SecurityInfos structure
     * @param   rawInput     the raw data of EF.CARDACCESS or EF.CARDSEC
     *
     * @throws ParseException if an entry is malformed, unsupported or required infos are missing
     */
    protected CardSecurityInfos(boolean isCardSecurity, byte[] rawInput) throws ParseException {

        // Used only in log and exception messages.
        String fileName = isCardSecurity ? "EF.CardSecurity" : "EF.CardAccess";
        
        // parse TLV tree + value
        Asn1Sequence efSequence = (Asn1Sequence) Asn1Parser.parse(rawInput);

        // Each element is read as a SEQUENCE starting with its protocol OID, then a required
        // value, then an optional third element; the entry.size() > 2 checks below handle that
        // optional part.
        for(int i = 0; i < efSequence.size(); ++i) {
            Asn1Sequence entry = (Asn1Sequence) efSequence.get(i);
            Asn1ObjectIdentifier oid = (Asn1ObjectIdentifier) entry.get(0);
            Logger.debug("Protocol OID in " +  fileName + ": " + oid);

            if (oid.matches(Asn1ObjectIdentifier.PACE_DOMAIN_PARAMETER_INFO)) {
                //PACEDomainParameterInfo SEQUENCE {OID, AlgorithmIdentifier, INTEGER OPTIONAL}
                Asn1Sequence value = (Asn1Sequence) entry.get(1);
                Asn1ObjectIdentifier algo = (Asn1ObjectIdentifier) value.get(0);
                // Only the one supported algorithm OID is accepted; the parameters at index 1 are
                // decoded after this check.
                if (!algo.matches(Asn1ObjectIdentifier.DOMAIN_PARAMETER_ALGORITHM)) {
                    throw new ParseException("PACEDomainParameterInfo algorithm " + algo + " not supported.", 0);
                }

                Asn1Object domainParameters = value.get(1);
                paceDomainParams = DomainParameters.fromAsn1(domainParameters);
                // A second fromAsn1 call yields the auxiliary instance, so that prepare() below
                // acts on paceDomainParamsAux and not on paceDomainParams.
                paceDomainParamsAux = DomainParameters.fromAsn1(domainParameters);
                paceDomainParamsAux.prepare();

                if (entry.size() > 2) {
                    // Read and logged only; the parameters already came from the explicit
                    // AlgorithmIdentifier above.
                    int id = ((AsnInteger) entry.get(2)).getValue().intValue();
                    Logger.debug("Ignored PACEDomainParameterInfo.parameterId " + id );
                }

            } else if (oid.matches(Asn1ObjectIdentifier.PACE_INFO_PRIMARY) ||  oid.matches(Asn1ObjectIdentifier.PACE_INFO_SECONDARY)) {
                //PACEInfo
                int version = ((AsnInteger) entry.get(1)).getValue().intValue();
                // Example: version 3 throws here, before any parameterId is read.
                if ((version != 1) && (version != 2)) {
                    throw new ParseException("PACEInfo.version has to be 1 or 2, not " + version, 0);
                }

                // Without a parameterId, a PACEInfo only passes the version check and leaves the
                // domain parameters to a PACEDomainParameterInfo entry.
                if (entry.size() > 2) {
                    //resolve the standardized domain parameters
                    int parameterId = ((AsnInteger) entry.get(2)).getValue().intValue();
                    Logger.debug("PACEInfo.parameterId " + parameterId);

                    // Maps standardized ids to built-in curve classes for both fields; e.g. 13
                    // selects BrainpoolP256r1Parameters and replaces parameters set by any earlier
                    // entry.
                    switch (parameterId) {
                        case 8:
                            this.paceDomainParams = new NistP192Parameters();
                            paceDomainParamsAux = new NistP192Parameters();

                            break;
                        case 9:
                            this.paceDomainParams = new BrainpoolP192r1Parameters();
                            paceDomainParamsAux = new BrainpoolP192r1Parameters();

                            break;
                        case 10:
                            this.paceDomainParams = new NistP224Parameters();
                            paceDomainParamsAux = new NistP224Parameters();

                            break;
                        case 11:
                            this.paceDomainParams = new BrainpoolP224r1Parameters();
                            paceDomainParamsAux = new BrainpoolP224r1Parameters();

                            break;
                        case 12:
                            this.paceDomainParams = new NistP256Parameters();
                            paceDomainParamsAux = new NistP256Parameters();

                            break;
                        case 13:
                            this.paceDomainParams = new BrainpoolP256r1Parameters();
                            paceDomainParamsAux = new BrainpoolP256r1Parameters();

                            break;
                        case 14:
                            this.paceDomainParams = new BrainpoolP320r1Parameters();
                            paceDomainParamsAux = new BrainpoolP320r1Parameters();

                            break;
                        case 15:
                            this.paceDomainParams = new NistP384Parameters();
                            paceDomainParamsAux = new NistP384Parameters();

                            break;
                        case 16:
                            this.paceDomainParams = new BrainpoolP384r1Parameters();
                            paceDomainParamsAux = new BrainpoolP384r1Parameters();

                            break;
                        case 17:
                            this.paceDomainParams = new BrainpoolP512r1Parameters();
                            paceDomainParamsAux = new BrainpoolP512r1Parameters();

                            break;
                        case 18:
                            this.paceDomainParams = new NistP521Parameters();
                            paceDomainParamsAux = new NistP521Parameters();

                            break;
                       default:
                            // An unknown id such as 7 leaves both fields as they were; if no other
                            // entry sets them, the check after the loop throws.
                            Logger.warn("Ignored PACEInfo.parameterId " + parameterId);
                    }

                    // Covers the default case, where no earlier entry may have assigned
                    // paceDomainParamsAux.
                    if (null != paceDomainParamsAux) {
                        paceDomainParamsAux.prepare();
                    }
                }

            } else if (oid.matches(Asn1ObjectIdentifier.TERMINAL_AUTHENTICATION_INFO)) {
                //TerminalAuthenticationInfo
                int version = ((AsnInteger) entry.get(1)).getValue().intValue();
                if (version != 2) {
                    throw new ParseException("TerminalAuthenticationInfo.version has to be 2, not " + version, 0);
                }

                // For version 2 the entry may hold only the OID and the version.
                if (entry.size() > 2) {
                    //OctetString efCVCA
                    throw new ParseException("TerminalAuthenticationInfo.efCVCA MUST NOT be used for version 2.", 0);
                }

                terminalAuthSupported = true;

            } else if (oid.matches(Asn1ObjectIdentifier.CHIP_AUTHENTICATION_INFO)) {
                //ChipAuthenticationInfo
                int version = ((AsnInteger) entry.get(1)).getValue().intValue();
                if (version != 2) {
                    throw new ParseException("ChipAuthenticationInfo.version has to be 2, not " + version, 0);
                }

                if (entry.size() > 2) {
                    //keyID is ignored
                    int keyId = ((AsnInteger) entry.get(2)).getValue().intValue();
                    Logger.debug("Ignored ChipAuthenticationInfo.keyId " + keyId);
                }

                chipAuthSupported = true;

            } else if (oid.matches(Asn1ObjectIdentifier.CHIP_AUTHENTICATION_DOMAIN_PARAMETER_INFO)) {
                //ChipAuthenticationDomainParameterInfo
                Asn1Sequence params = (Asn1Sequence) entry.get(1);

                Asn1ObjectIdentifier algo = (Asn1ObjectIdentifier) params.get(0);
                if (!algo.matches(Asn1ObjectIdentifier.DOMAIN_PARAMETER_ALGORITHM)) {
                    throw new ParseException("ChipAuthenticationDomainParameterInfo algorithm " + algo + " not supported.", 0);
                }

                // Decoded without prepare(), unlike the PACE parameters.
                chipAuthDomainParams = DomainParameters.fromAsn1(params.get(1));

                if (entry.size() > 2){
                    //ignored
                    int keyId = ((AsnInteger) entry.get(2)).getValue().intValue();
                    Logger.debug("Ignored ChipAuthenticationDomainParameterInfo.keyId " + keyId);
                }

            } else if (oid.matches(Asn1ObjectIdentifier.CHIP_AUTHENTICATION_PUBLIC_KEY_INFO)) {
                //ChipAuthenticationPublicKeyInfo
                Asn1Sequence value = (Asn1Sequence) entry.get(1);
                
                Asn1Sequence algorithmIdentifier = (Asn1Sequence) value.get(0);
                Asn1ObjectIdentifier algo = (Asn1ObjectIdentifier) algorithmIdentifier.get(0);

                // The AlgorithmIdentifier must be the expected key type OID with no parameters; a
                // second element is rejected because the parameters come from
                // ChipAuthenticationDomainParameterInfo.
                if (!algo.matches(Asn1ObjectIdentifier.CHIP_AUTHENTICATION_KEY_TYPE)) {
                    throw new ParseException("Chip authentication public key type " + algo + " not supported.", 0);
                } else if (algorithmIdentifier.size() > 1) {
                    throw new ParseException("Chip auth algorithm parameters are known from ChipAuthenticationDomainParameterInfo already.", 0);
                }

                Asn1BitString publicKey = (Asn1BitString) value.get(1);
                // A later ChipAuthenticationPublicKeyInfo replaces this key.
                this.chipAuthPublicKey = publicKey.getBytes();
                
                if (entry.size() > 2){
                    int keyId = ((AsnInteger) entry.get(2)).getValue().intValue();
                    Logger.debug("Ignored ChipAuthenticationDomainParameterInfo.keyId " + keyId);
                }

            } else if (oid.matches(Asn1ObjectIdentifier.CARD_INFO_LOCATOR)) {
                //CardInfoLocator
                String efCardInfo = entry.get(1).toString();
                Logger.debug("Card Info URL " + efCardInfo);
                
                if (entry.size() > 2){
                    Logger.debug("Ignored CardInfoLocator.efCardInfo");
                }

            } else  if (oid.matches(Asn1ObjectIdentifier.RESTRICTED_IDENTIFICATION_INFO)) {
                //RestrictedIdentificationInfo
                Asn1Sequence protocolParams = (Asn1Sequence) entry.get(1);
                int version = ((AsnInteger) protocolParams.get(0)).getValue().intValue();               
                if (version != 1) {
                    throw new ParseException("RestrictedIdentificationInfo.ProtocolParams.version has to be 1, not " + version, 0);
                }

                // len and isPublic are the second and third ProtocolParams elements.
                int len = ((AsnInteger) protocolParams.get(1)).getValue().intValue();
                boolean isPublic = ((Asn1Boolean) protocolParams.get(2)).getValue();

                if (entry.size() > 2) {
                    //optional restrictedIdentificationMaxKeyLen is ignored
                    int maxLen = ((AsnInteger) entry.get(2)).getValue().intValue();
                    Logger.debug("Ignored restricted identification max key len " + maxLen);
                }

                // Example: entries with length 256 and flag true, then 128 and flag false, set
                // restrictedIdPublic to 256 and restrictedIdPrivate to 128; a further entry with
                // the same flag overwrites.
                if (isPublic) {
                    restrictedIdPublic = len;
                } else {
                    restrictedIdPrivate = len;
                }

            } else {
                // Any OID not matched above rejects the whole file, so a new SecurityInfo type
                // needs its own branch here.
                throw new ParseException("Unsupported entry in " + fileName + " OID=" + oid.getId(), 0);
            }
        }
        
        //sanity checks
        if (null == this.paceDomainParams) {
            // Reached when the file has neither a PACEDomainParameterInfo nor a PACEInfo with a
            // known parameterId.
            throw new ParseException("PACEDomainParameterInfo missing in " + fileName, 0);
        }

        // Only EF.CardSecurity parsing requires the key; EF.CardAccess may lack it.
        if (isCardSecurity && (null == this.chipAuthPublicKey)) {
            throw new ParseException("ChipAuthentication public key missing in " + fileName, 0);
        }
    }


    /**
     * Getter method for the DomainParameters.
     *
     * @return  the domainParams
     */
    protected DomainParameters getPaceDomainParams() {
        // Never null after a successful constructor call.
        return paceDomainParams;
    }

     /**
     * Getter method for the DomainParameters.
     *
     * @return  the paceDomainParamsAux
     */
    protected DomainParameters getPaceDomainParamsAux() {
        // Returns the prepared instance, assigned in the same branches as paceDomainParams.
        return paceDomainParamsAux;
    }
}
