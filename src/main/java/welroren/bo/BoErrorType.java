package welroren.bo;

/** Why a business object attribute failed validation. */
public enum BoErrorType {
   MISSING, TOO_LONG, INVALID
}
