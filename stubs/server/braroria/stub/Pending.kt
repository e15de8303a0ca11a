package braroria.stub
import io.ktor.server.routing.Route
internal fun Route.socialRoutes() {}
internal fun Route.classRoutes() {}
