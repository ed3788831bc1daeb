/*
 * Exposes a REST API description that can only be read: a read builds the service definition from
 * two schema resources, updates and resets are rejected, and sessions for this page are served by
 * an HppSessionHandler.
 */
package welroren.secsignersigg;

import java.sql.Connection;
import java.util.Set;

public class HppRestApi extends AbstractPage
{
	@Override
	protected Set <Integer> getPermissionIds ()
	{
		return restApiPermissionIds;
	}

	@Override
	protected void handleRead (final AppContext appContext, final Connection conn)
	{
		final String schemaResources[] =
			{"welroren.secsignid.rest.hpp.v1.Onboarding", "welroren.secsignid.rest.hpp.v1.Transaction"};

		// The result map is replaced wholesale by the built service, published as version v1 under
		// the base path /rest/hpp/v1.
		result = RestServiceFactory.create (this, appContext, "SecSign ID REST Api", null, "v1", "/rest/hpp/v1", schemaResources);
	}

	@Override
	protected void handleUpdate (final AppContext appContext, final Connection conn) throws ConflictException
	{
		throw unsupported ();
	}

	@Override
	protected void handleReset (final AppContext appContext, final Connection conn) throws ConflictException
	{
		throw unsupported ();
	}

	@Override
	public SessionHandler createHandler (final Connection conn)
	{
		return new HppSessionHandler (this);
	}
}
