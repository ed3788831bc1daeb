package welroren.secsignersigg;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Admin page for exporting and importing configuration. Both GET and POST need the
 * exchangeConfigurations permission.
 */
public class ConfigExchangePage extends AbstractPage
{
	/**
	 * build configuration payload
	 */
	private final void buildConfigPayload()
	{
		// topicsMap maps a topic number to its display name. orderedCBMap maps a topic number to a
		// map from checkbox number to checkbox display name. Several topics may share a number;
		// the last one seen sets the name.
		Map<Integer, Object> topicsMap = new HashMap<>();
		Map<Integer, Object> orderedCBMap = new HashMap<>();
		// Add all topics to lists
		for(ConfigExchangeTopic topic : ConfigExchangeTopic.values())
		{
			Integer topicNr = topic.getTopicNumber();
			Integer chbNr = topic.getCheckboxNumber();
			
			topicsMap.put(topicNr, formatName(topic.getTopicName()));
			
			if(orderedCBMap.containsKey(topicNr))
			{
				((Map<Integer, Object>)orderedCBMap.get(topicNr)).put(chbNr, formatName(topic.getCheckboxName()));
			}
			else
			{
				Map<Integer, Object> chbMap = new HashMap<>();
				chbMap.put(chbNr, formatName(topic.getCheckboxName()));
				orderedCBMap.put(topicNr, chbMap);
			}
		}
		
		// Create descriptions for the checkboxes
		Map<String, String> descriptions = new HashMap<String, String>();
		// Descriptions are keyed by the raw checkbox name, not the formatted name used in
		// orderedCBMap.
		for(ConfigExchangeTopic topic : ConfigExchangeTopic.values())
		{
			descriptions.put(topic.getCheckboxName(), formatName(topic.getDescription()));
		}
		
		dataMap.put("topics", topicsMap);
		dataMap.put("orderedCheckboxesPerTopic", orderedCBMap);
		dataMap.put("checkboxDescriptions", descriptions);
	}
	
	/**
	 * converts an internal name to a display name
	 * @param str String to reformat
	 * @return reformated String
	 */
	private final String formatName(String str)
	{
		StringBuilder strBuilder = new StringBuilder(str);
		
		// Strings shorter than two characters are returned unchanged. A null str throws
		// NullPointerException in the StringBuilder constructor.
		if ( strBuilder.length () < 2 )
			return strBuilder.toString ();
		
		strBuilder = toDisplayName ( strBuilder );
		
		return strBuilder.toString();
	}
	
	@Override
	protected Set<Integer> getAccessIds()
	{
		return adminAccessIds;
	}
	
	/**
	 * A failed permission check is raised as a DatabaseException with a code, not as a 403.
	 */
	@Override
	protected void loadData(AppContext appContext, Connection connection) throws DatabaseException, ConflictException
	{
		// Check permission
		if(!this.isAllowed("welroren.secsignid.rest.v1.ConfigExchange.exchangeConfigurations", appContext, connection))
		{
			// Permission failed
			throw new DatabaseException("Error while processing GET request: 80010030");
		}
		
		// Check if this is the redirect call
		if(this.hasParameter("exchangeCategories"))
		{
			// exchangeCategories is checked before the id parameter, so it is served even when an
			// id is present.
			this.buildConfigPayload();
		}
		else if(this.hasIdParameter())
		{
			// Does not have a specific ID
			throw this.invalidRequest();
		}
		else
		{
			// Render the file
			dataMap.put("active", "export");
		}
	}
	
	@Override
	protected void update(AppContext appContext, Connection connection) throws ConflictException, DatabaseException
	{
		// Check permission
		if(!this.isAllowed("welroren.secsignid.rest.v1.ConfigExchange.exchangeConfigurations", appContext, connection))
		{
			// Permission failed
			throw new DatabaseException("Error while processing POST request: 80010030");
		}
		
		// Get configuration payload
		Map<String, Object> configPayload = this.getParameters();
		
		// 'Export' and 'Import' checkbox could have been be checked both at the same time
		// Check if one of this checkbox has been clicked
		boolean export = this.getBooleanParameter(new String[]{"Export"});
		// Both flags may be set. Export runs first and import second, and import's outcome then
		// decides resultStatus.
		boolean useImport = this.getBooleanParameter(new String[]{"Import"});
		
		if(!useImport && !export)
		{
			// User did not click one of the checkbox but clicked execute
			throw this.invalidRequest();
		}
		
		ConfigExchangeRequest request = new ConfigExchangeRequest(configPayload,
				useImport, getSessionUser(), getOrgId(), getRequestInfo());
		
		// Set default result value
		boolean resultStatus = false;
		
		// Check whether to execute export or not (selected checkbox)
		if(export)
		{
			// Start ConfigExchange / Export of information
			byte[] zipContent = ServiceLocator.getInstance().getConfigExchangeService().exportConfig(request);
			
			// zipContent should not be empty
			if(zipContent.length > 0)
			{
				// An empty archive leaves resultStatus false and adds no contents.
				resultStatus = true;
				dataMap.put("contents", zipContent);
			}
		}
		
		// Check whether to execute import or not
		if(useImport)
		{
			// Start ConfigExchange / Import of information
			if(this.hasParameter("merge"))
			{
				// In merge mode the service's boolean is the result as it stands.
				resultStatus = ServiceLocator.getInstance ().getConfigExchangeService ().mergeConfig ( request, true);
			}
			else
			{
				Map importData = ServiceLocator.getInstance ().getConfigExchangeService ().importConfig ( request );
				// A non-empty import result is merged into dataMap, an empty one still counts as
				// success, and only null leaves the status at error.
				if( MapUtils.isNotEmpty ( importData ) )
				{
					resultStatus = true;
					// import data shall be in a format so that it can be directly passed to callback of onAfterUpload
					dataMap.putAll ( importData );
				
				}
				else if ( importData != null )
					resultStatus = true;
			}
		}
		
		// Return the result
		dataMap.put("status", resultStatus ? "success" : "error");
		// Add the exchange log to the returned data
		dataMap.put("logOutput", request.getLog());
	}
	
	/**
	 * not implemented
	 * @param appContext the application context
	 * @param connection the connection
	 * @throws ConflictException thrown exception
	 */
	@Override
	protected void delete(AppContext appContext, Connection connection) throws ConflictException
	{
		throw this.notSupported();
	}

	/**
	 * render components and load them into pattern
	 * @return builder
	 */
	@Override
	public StringBuilder render()
	{
		StringBuilder builder = this.loadTemplate("pattern/pattern_configexchange.html");
		StringUtils.insertData(builder, this.toJson(dataMap));
				
		return builder;
	}
}
