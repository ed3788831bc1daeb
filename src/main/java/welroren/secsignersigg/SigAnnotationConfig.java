/*
 * Configuration kind for signature annotations, typed SIGNATURE_ANNOTATION_CONFIG. Unlike most
 * kinds here, it builds its list itself in loadAll by asking SigAnnotationLoader for one entry per
 * annotation type. Its normalize step clears the id of the object it is given.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;

import welroren.bo.SigAnnotType;
import welroren.bo.SigAnnotation;

@ConfigMarker
public class SigAnnotationConfig extends AbstractConfig<SigAnnotation, SigAnnotationRecord> {

	@NotNull
	private static Set<String> readMethods =
			CollectionUtils.toSet(new String[] {
				"welroren.secsignid.rest.v1.SignatureAnnotation.getSignatureAnnotationList",
				"welroren.secsignid.rest.v1.SignatureAnnotation.getSignatureAnnotationDetails"});

	/**
	 * Only update and delete are listed; no create method is part of the write set.
	 */
	@NotNull
	private static Set<String> writeMethods =
			CollectionUtils.toSet(new String[] {
				"welroren.secsignid.rest.v1.SignatureAnnotation.updateSignatureAnnotation",
				"welroren.secsignid.rest.v1.SignatureAnnotation.deleteSignatureAnnotation"});

	@NotNull
	@Override
	public OrgInheritConfigName getConfigType() {
		return OrgInheritConfigName.SIGNATURE_ANNOTATION_CONFIG;
	}

	@NotNull
	@Override
	public Set<String> getReadMethods() {
		return readMethods;
	}

	@NotNull
	@Override
	public Set<String> getWriteMethods() {
		return writeMethods;
	}

	@Override
	public SigAnnotation createDefault(@NotNull Long pOrgId) {
		// Returns null for every organization; entries come only from loadAll.
		return null;
	}

	@NotNull
	@Override
	public List<SigAnnotation> loadAll(@NotNull Long pOrgId, Connection pConnection) {
		// A single AppContext is fetched and shared by every loader call in the stream. The result
		// keeps the order of SigAnnotType.ALL_TYPES: with three type codes, the list has three
		// entries in that order.
		final AppContext context = AppContext.getInstance();

		// one annotation per known annotation type
		return IntStream.of(SigAnnotType.ALL_TYPES).boxed()
				.map(i -> SigAnnotationLoader.load(pOrgId, i, context, pConnection))
				.collect(Collectors.toList());
	}

	@NotNull
	@Override
	public SigAnnotation newConfig() {
		return new SigAnnotation();
	}

	@NotNull
	@Override
	public List<String> getKeyNames() {
		return Collections.emptyList();
	}

	@Override
	public SigAnnotation normalize(SigAnnotation pT) {
		if (pT == null) {
			return pT;
		}

		// Drops the id by changing the passed object in place rather than copying it.
		pT.setId(null);

		return pT;
	}

	@NotNull
	@Override
	public Class<SigAnnotation> getConfigClass() {
		return SigAnnotation.class;
	}

	@NotNull
	@Override
	public Class<SigAnnotationRecord> getRecordClass() {
		return SigAnnotationRecord.class;
	}



}
