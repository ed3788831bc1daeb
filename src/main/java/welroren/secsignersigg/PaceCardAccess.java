package welroren.secsignersigg;

import java.text.ParseException;

/**
 * The EF.CardAccess of German ID Card only contains PACE-infos.
 *
 */
public class PaceCardAccess extends CardSecurityInfos {

      /**
         * Parsing of the EF.CARDACCESS.
         *
         * @param   efRaw       the raw data of EF.CARDACCESS
         *
         * @throws ParseException if the data is malformed or the PACE domain parameters are missing
         */
        public PaceCardAccess(byte[] efRaw) throws ParseException {
            // Passes false, so messages name EF.CardAccess and a missing chip authentication
            // public key is not treated as an error.
            super(false, efRaw);

            //sanity checks
            if (null == super.getPaceDomainParams()) {
                throw new ParseException("PACEDomainParameterInfo missing in EF.CardAccess", 0);
            }
        }
       
        /**
         * {@inheritDoc}
         */
        @Override
        public DomainParameters getPaceDomainParams() {
            return super.getPaceDomainParams();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public DomainParameters getPaceDomainParamsAux() {
            // Returns the aux instance, the one prepare() was called on during parsing.
            // getPaceDomainParams returns the unprepared one.
            return super.getPaceDomainParamsAux();
        }


    
}
