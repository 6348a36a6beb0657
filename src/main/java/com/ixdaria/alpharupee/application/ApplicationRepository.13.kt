package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.data.local.EntityDataStore
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

class ApplicationRepository(
	private val api: EntityDataApi,
	private val store: EntityDataStore,
	private val session: SessionStore,
) {
	/** Look up the open task for this application and approve it. */
	suspend fun approveApplicationTask(): Result<Unit> = try {
		val mobile = session.mobile() ?: error("No active session")
		val entity = store.get(mobile) ?: error("No cached entity to approve")
		val entityType = entity.entityType ?: error("Cached entity missing entityType")
		val entityTypeValue = entity.entityTypeValue ?: error("Cached entity missing entityTypeValue")

		val task = api.fetchTaskByEntity(entityType, entityTypeValue)
		// A blank taskId is treated the same as no task.
		val taskId = task.taskId?.takeIf { it.isNotBlank() }
			?: error("No pending task found for this application")

		val response = api.approveTask(taskId)
		// A response with an errorId counts as failed even though the call itself returned.
		if (response.errorId != null) {
			error(response.message ?: "Task approval failed")
		}
		Result.success(Unit)
	} catch (e: Exception) {
		Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
	}

	/** Re-fetch the application from the server and refresh the local cache. */
	suspend fun fetchApplicationStatus(): Result<EntitySaveResponse> = try {
		val mobile = session.mobile() ?: error("No active session")
		val entity = store.get(mobile) ?: error("No cached entity to fetch")
		val entityType = entity.entityType ?: error("Cached entity missing entityType")
		val entityTypeValue = entity.entityTypeValue ?: error("Cached entity missing entityTypeValue")
		val fresh = api.fetchEntity(entityType, entityTypeValue)
		// The fresh server copy replaces the cached entity for this mobile.
		store.save(mobile, fresh)
		Result.success(fresh)
	} catch (e: Exception) {
		Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
	}

	/**
	 * Send the stage's payload to the server and cache the saved entity once
	 * the server reports the stage as completed.
	 */
	suspend private inline fun <reified T> submit(
		widgetId: String,
		widgetKey: String,
		body: T,
	): Result<EntitySaveResponse> = try {
		val mobile = session.mobile() ?: error("No active session")
		// Null when nothing is cached yet, so a first submission goes out without entityDataId.
		val entityDataId = store.get(mobile)?.id

		val response = api.client.post {
			url("${api.baseUrl}api/entity-data/save/v2")
			parameter("widgetId", widgetId)
			// Only attach the id when there is one (re-submission of an
			// existing entity data).
			if (!entityDataId.isNullOrBlank()) {
				parameter("entityDataId", entityDataId)
			}
			contentType(ContentType.Application.Json)
			setBody(body)
		}.body<EntitySaveResponse>()

		// The stage counts as done only when the server marks this widget COMPLETED.
		val thisStageStatus = response.widgetMetadata?.get(widgetKey)?.widgetStatus
		// A non-COMPLETED status throws here, before the cache is saved, so a rejected stage never
		// replaces the cached entity and the caller gets a failure.
		check(thisStageStatus == "COMPLETED") {
			"Stage $widgetKey did not complete on server"
		}

		store.save(mobile, response)
		Result.success(response)
	} catch (e: Exception) {
		Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
	}

	/**
	 * Pull the applicant's name out of the saved entity data.
	 */
	private fun EntitySaveResponse.extractApplicantName(): String? {
		val root = data ?: return null
		// Try Aadhaar display name first, then PAN's name-as-on-card.
		return root.stringAt("aadhaar", "vendorData", "displayFullName")
			?: root.stringAt("pan", "data", "nameAsOnCard")
			?: root.stringAt("pan", "vendorData", "rawNameAsOnCard")
	}

	private fun JsonObject.stringAt(vararg path: String): String? {
		var current: JsonObject = this
		// Every key but the last must name a nested object; a non-empty path is required, since
		// path.last() throws on an empty one.
		for (key in path.dropLast(1)) {
			current = current[key] as? JsonObject ?: return null
		}
		val last = current[path.last()] as? JsonPrimitive ?: return null
		// JsonNull and blank strings both give null, so extractApplicantName falls through to the
		// next path; a surrounding-whitespace value comes back trimmed.
		return last.contentOrNull?.trim()?.takeIf { it.isNotBlank() }
	}

	companion object
}
