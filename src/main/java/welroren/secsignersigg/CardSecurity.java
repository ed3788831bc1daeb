package welroren.secsignersigg;

import java.text.ParseException;

/**
 * The EF.CARDSEC of German ID Card contains PACE-infos and also
 * Chip Authentication and RestrictedIdentification is possible.
 *
 */
public class CardSecurity extends CardSecurityInfos {

    public CardSecurity(byte[] efRaw) throws ParseException {
        // Passes true, so parsing fails when the chip authentication public key is missing.
        super(true, efRaw);
    }
}
