/*
 * Synchronizes the user's locally saved routes with the trip server in both directions.
 * startRouteSynchronization checks the login and fetches the server trip list, and
 * routeSynchronization compares it with the local database. It downloads newer server trips,
 * pushes newer local routes, creates server trips for routes that have no server id yet, and
 * deletes local routes whose server id is no longer listed. Each transfer runs in its own
 * coroutine. Failures reach exceptionHandler and then syncDone, which reports one outcome per
 * sync. isRunning blocks overlapping syncs, and clearing it starts a queued one.
 */
package eu.zenrelia

import cz.eternal.util.ResourceUtils
import cz.eternal.util.StringUtils
import eu.zenrelia.entity.Page
import eu.zenrelia.enums.PageType
import eu.zenrelia.gpx.Gpx
import eu.zenrelia.listener.Listeners
import eu.zenrelia.util.DB
import eu.zenrelia.util.Products
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response

class SynchroManager {
    companion object {
        /**
         * Whether the current sync's outcome has been reported. It is read and written under the
         * companion's lock because the transfer coroutines can finish on different threads.
         */
        private var syncReported = false
        /**
         * Setting this to false runs the queued request. That request calls syncStarted, which
         * sets this back to true from inside the observer.
         */
        private var isRunning by Delegates.observable(false) { _, _, newValue ->
            if (!newValue) {
                waitingSyncFnc?.invoke()
                waitingSyncFnc = null
            }
        }

        /**
         * Holds at most one queued sync request, set by syncStarted while another sync runs.
         */
        private var waitingSyncFnc: (() -> Unit)? = null
        /**
         * Passes any uncaught failure of a sync coroutine to handleException, so that failure ends
         * the sync with a failure state.
         */
        internal val exceptionHandler = CoroutineExceptionHandler { c, e ->
            handleException(e)
        }

        @JvmStatic
        fun startRouteSynchronization() {
            // Every path either hands the server list to routeSynchronization or throws. A thrown
            // SyncException carries NOT_LOGGED or FAIL_GETTING_SERVER_TRACKS into the handler. A
            // 401 response also logs the user out first.
            syncStarted {
                GlobalScope.launch(exceptionHandler) {
                    if (AccountManager.isLogin) {
                        val trips = CykloserverClient.instance.trips().execAsync().await()
                        if (trips.isSuccessful) {
                            routeSynchronization(trips.body()!!)
                        } else if (trips.code() == 401) {
                            AccountManager.logout()
                            throw SyncException(TrackSyncState.FAIL_GETTING_SERVER_TRACKS, string(R.string.sync_fail_token_expired))
                        } else {
                            throw SyncException(TrackSyncState.FAIL_GETTING_SERVER_TRACKS, trips.errorBody()!!.string())
                        }
                    } else {
                        throw SyncException(TrackSyncState.NOT_LOGGED)
                    }
                }
            }
        }

        /**
         * The in-progress event and preference are set before the reported flag is cleared and fnc
         * runs. A running sync therefore always has a cleared flag for its single final report.
         */
        private fun syncStarted(fnc: () -> Unit) {
            if (!isRunning) {
                Listeners.fireTrackSyncChanged(TrackSyncState.IN_PROGRESS, null)
                ZenreLia.App.getPreferences().setSyncInProgress(true)
                isRunning = true
                synchronized(this) {
                    syncReported = false
                }
                fnc.invoke()
            } else {
                // A sync is already running, so this request waits. Only the latest waiting
                // request is kept; an earlier one is replaced. It starts as a sync of its own, so
                // its outcome is reported too.
                waitingSyncFnc = { syncStarted(fnc) }
            }
        }

        /**
         * Only the first call after syncStarted has any effect. A later call, such as the SYNCED
         * call made after a child transfer has already reported its failure, finds syncReported
         * set and does nothing.
         */
        private fun syncDone(type: TrackSyncState, msg: String? = null) {
            synchronized(this) {
                if (!syncReported) {
                    ZenreLia.App.getPreferences().setSyncInProgress(false)
                    Listeners.fireTrackSyncChanged(type, msg)
                    // Marked reported before isRunning clears, which starts a waiting sync that
                    // clears the mark again for its own outcome.
                    syncReported = true
                    isRunning = false
                }
            }
        }

        /**
         * The network check comes first, so a network failure reports FAIL_NO_CONNECTION even when
         * it is wrapped as a SyncException. Any other throwable that is not a SyncException
         * becomes FAIL_UNKNOWN with no message.
         */
        private fun handleException(e: Throwable) {
            val outcome =
                if (isNetworkUnavailable(e)) Pair(TrackSyncState.FAIL_NO_CONNECTION, null)
                else if (e is SyncException) Pair(e.type, e.customMsg) else Pair(TrackSyncState.FAIL_UNKNOWN, null)
            syncDone(outcome.first, outcome.second)
        }

        /**
         * A local route with no updateTimestamp counts as -1, so any server timestamp wins.
         * Example: local 100 and server 200 means download, while local 300 and server 200 means
         * the server is updated. Equal timestamps leave the route untouched.
         */
        internal fun routeSynchronization(serverTrips: List<TripsResponse>) {
            val forDownload = mutableListOf<Pair<Page?, TripsResponse>>()
            val forServerUpdate = mutableListOf<Page>()

            serverTrips.forEach {
                val route = DB.loadMyPageByServerId(it.id)
                if (route == null) {
                    // The route is null here, so the download step later builds a new Page for
                    // this trip.
                    forDownload.add(Pair(route, it))
                } else {
                    val serverTimestamp = it.lastupdate.toTimestamp()
                    if ((route.updateTimestamp ?: -1) < serverTimestamp) {
                        forDownload.add(Pair(route, it))
                    } else if ((route.updateTimestamp ?: -1) > serverTimestamp) {
                        forServerUpdate.add(route)
                    }
                }
            }

            val forSending = DB.listMyTracksWithNullServerId()
            // This gets the list of every server id. It runs synchronously before any transfer
            // starts, deleting each stale route's GPX file if it exists and then its record.
            DB.tracksWithServerIdToDelete(serverTrips.map { it.id }).forEach {
                if (it.gpxPath.isNotBlank()) ResourceUtils.pathFile(ZenreLia.App.getContext(), it.gpxPath).let { if (it.exists()) it.delete() }
                it.delete()
            }

            // The transfers are launched in GlobalScope rather than as children of this coroutine,
            // so one failing transfer does not cancel the others. join does not rethrow, which
            // means SYNCED is requested after all of them finish.
            GlobalScope.launch(exceptionHandler) {
                val jobs = mutableListOf<Job>()

                // Update routes on server
                forServerUpdate.forEach {
                    val job = GlobalScope.launch(exceptionHandler) {
                        val res = CykloserverClient.instance.updateTrip(it.serverId!!, transformPageToCreateTripRequest(it)).execAsync().await()
                        // Passing false selects FAIL_UPDATING_SERVER_TRACKS as the error type
                        // instead of the creation error type.
                        handleUpdateResponse(it, res, false)
                    }
                    jobs.add(job)
                }

                // Create new routes on server
                forSending.forEach {
                    val job = GlobalScope.launch(exceptionHandler) {
                        val res = CykloserverClient.instance.createTrip(transformPageToCreateTripRequest(it)).execAsync().await()
                        handleUpdateResponse(it, res)
                    }
                    jobs.add(job)
                }

                // Download new routes from server
                forDownload.forEach { (localRoute, serverRoute) ->
                    val job = GlobalScope.launch(exceptionHandler) {
                        val res = CykloserverClient.instance.trip(serverRoute.id, serverRoute.akey).execAsync().await()
                        if (res.isSuccessful) {
                            // When localRoute is non-null, its existing record is overwritten with
                            // the server data.
                            DB.savePage(transformTripResponseToPageWithSavingGpx(res.body()!!, localRoute))
                        } else {
                            // For 401 or 413 this throws a specific message. Any other code falls
                            // through to a SyncException carrying the raw error body.
                            handleKnownErrors(TrackSyncState.FAIL_UPDATING_LOCAL_TRACKS, res.code())
                            throw SyncException(TrackSyncState.FAIL_UPDATING_LOCAL_TRACKS, res.errorBody()!!.string())
                        }
                    }
                    jobs.add(job)
                }

                jobs.forEach { it.join() }
                syncDone(TrackSyncState.SYNCED)
            }
        }

        /**
         * This returns only false, and only for codes other than 401 and 413. Those two codes
         * always throw, and 401 logs the user out first.
         */
        private fun handleKnownErrors(errorType: TrackSyncState, code: Int): Boolean {
            return when (code) {
                401 -> {
                    AccountManager.logout()
                    throw SyncException(errorType, string(R.string.sync_fail_token_expired))
                }
                413 -> {
                    throw SyncException(
                        errorType,
                        string(R.string.sync_fail_too_much_points)
                    )
                }
                else -> false
            }
        }

        /**
         * A successful HTTP response can still fail when status is not "OK". In that case errcode
         * 5 selects the too-many-points message and anything else selects the general one.
         */
        private fun handleUpdateResponse(localRoute: Page, res: Response<TripResponse>, isCreatingNew: Boolean = true) {
            val errorType by lazy {
                if (isCreatingNew) TrackSyncState.FAIL_CREATING_SERVER_TRACKS else TrackSyncState.FAIL_UPDATING_SERVER_TRACKS
            }
            if (res.isSuccessful) {
                val tripRes = res.body()!!
                if (tripRes.status == "OK") {
                    localRoute.serverId = tripRes.idTour
                    // A null lastupdate leaves updateTimestamp null. The next sync then treats it
                    // as -1, so the route is downloaded again.
                    localRoute.updateTimestamp = tripRes.lastupdate?.toTimestamp()
                    DB.savePage(localRoute)
                } else {
                    throw SyncException(
                        errorType,
                        string(
                            if (res.body()!!.errcode == 5)
                                R.string.sync_fail_too_much_points
                            else
                                R.string.sync_fail_server_general
                        )
                    )
                }
            } else {
                handleKnownErrors(errorType, res.code())
                throw SyncException(errorType, res.errorBody()!!.string())
            }
        }

        /**
         * The route's GPX file is read and thinned for the server. Each point becomes longitude
         * then latitude as strings. Difficulty is shifted by +2 and undone on download, so
         * difficulty 1 is sent as "3".
         */
        private fun transformPageToCreateTripRequest(route: Page): CreateTripRequest {
            val points = GpxPathUtils.getLimitedPointsForServer(Gpx.parseGpx(ResourceUtils.pathFile(appContext, route.gpxPath)))
                .map { Point(it.longitude.toString(), it.latitude.toString()) }
            val tripRequest = CreateTripRequest(
                Tourdata(
                    route.name ?: "",
                    route.text ?: "",
                    "",
                    "",
                    "",
                    route.goUp?.toString() ?: "0",
                    (route.difficulty + 2).toString(),
                    getServerType(route.type).toString(),
                    "1",
                    "0",
                    (route.tripColor ?: 0).toInt().toString(),
                    points,
                    listOf(),
                    1
                )
            )
            return tripRequest
        }

        /**
         * This fills originalPage when it is given, otherwise a new Page. The server points become
         * a GPX file with one trek and one segment, whose written file name is stored as gpxPath.
         * With no points, gpxPath is empty.
         */
        private fun transformTripResponseToPageWithSavingGpx(trip: TripResponse, originalPage: Page? = null): Page {
            val page = originalPage ?: Page()

            var trackTime: Long? = null
            page.gpxPath = if (trip.points != null) {
                val gpx = Gpx()
                gpx.addTrek(Gpx.GpxTrek())
                val segment = Gpx.GpxTrekSegment()
                segment.trekPoints.addAll(trip.points!!.map {
                    Gpx.GpxTrekPoint().apply {
                        latitude = it.latitude
                        longitude = it.longitude
                    }
                })
                gpx.addTrekSegment(segment)

                // This is null only when there are no points. In that case the time computed later
                // falls back to distance and average speed.
                trackTime = Gpx.countTime(gpx)
                gpx.name = trip.name
                gpx.description = trip.description
                gpx.duration = trackTime
                // The length is treated as kilometres and stored in metres, and only when
                // positive: 12.5 becomes 12500.
                trip.length?.let { if (it > 0) gpx.distance = (it * 1000).toLong() }

                Gpx.writeGpx(gpx).name
            } else {
                ""
            }

            page.type = getPageType(trip.idType?.toInt()).code
            page.updateTimestamp = trip.lastupdate?.toTimestamp()
            // An unparsable color leaves the page's previous color unchanged.
            if (trip.lineColor != null) try { page.tripColor = trip.lineColor!!.toShort() } catch (e: NumberFormatException) { /* ignored */ }
            trip.name?.let { page.name = it }
            trip.idTour?.let { page.serverId = it }
            trip.description?.let { page.text = it }
            // This reverses the +2 applied on upload, so server value 3 becomes difficulty 1.
            trip.idDifficulty?.let { page.difficulty = (it - 2).toShort() }
            trip.height?.let { if (it > 0) page.goUp = it }
            trip.length?.let { if (it > 0) page.distance = it * 1000 }
            // Hours with one decimal, so 5400 s gives "1.5". Without a track time, distance 30000
            // with average speed 15 gives 30000 / 1000 / 15 = "2.0".
            page.time = if (trackTime != null) StringUtils.fmtNumber(trackTime / 3600.0, "###0.0") else StringUtils.fmtNumber(page.distance.toDouble() / 1000.0 / Products.getAverageSpeed(PageType.fromId(page.type)), "###0.0")
            return page
        }

        /**
         * Bike gives 3, car 10, walk 5, and any other or null type gives 100.
         */
        private fun getServerType(code: Short?): Int {
            return when(code) {
                PageType.TRACK_CUSTOM_BIKE.code -> 3
                PageType.TRACK_CUSTOM_CAR.code -> 10
                PageType.TRACK_CUSTOM_WALK.code -> 5
                else -> 100
            }
        }

        /**
         * This is the inverse of getServerType for 3, 10, 5 and 100. Server values 2 and 4 also
         * become bike, and unknown or null values become TRACK_CUSTOM.
         */
        private fun getPageType(type: Int?): PageType {
            return when(type) {
                2, 3, 4 -> PageType.TRACK_CUSTOM_BIKE
                10 -> PageType.TRACK_CUSTOM_CAR
                5 -> PageType.TRACK_CUSTOM_WALK
                100 -> PageType.TRACK_CUSTOM
                else -> PageType.TRACK_CUSTOM
            }
        }
    }
}
