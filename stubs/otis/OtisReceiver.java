/*
 * Listens on localhost, where port 0 lets the system pick a free port that the port field then
 * reports, and keeps every printed line in order in a thread-safe list so tests can read what each
 * request carried.
 */
package otis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.opentelemetry.proto.collector.trace.v1.ExportTraceServiceRequest;
import io.opentelemetry.proto.collector.trace.v1.ExportTraceServiceResponse;
import io.opentelemetry.proto.common.v1.KeyValue;
import io.opentelemetry.proto.trace.v1.ResourceSpans;
import io.opentelemetry.proto.trace.v1.ScopeSpans;
import io.opentelemetry.proto.trace.v1.Span;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the OTIS endpoint, an outside OTLP/HTTP trace receiver that can't be had here.
 * Takes POST /v1/traces on localhost, prints the x-api-key, the resource attributes and each span's
 * name of every request, and answers 200 with an empty ExportTraceServiceResponse.
 * Usage: OtisReceiver PORT
 */
public class OtisReceiver {

	/** Every line printed, in order. */
	public final List<String> printed = new CopyOnWriteArrayList<String>();

	public final int port;

	public OtisReceiver ( int port ) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v1/traces", this::handle);
		server.start();
		this.port = server.getAddress().getPort();
		print("OTIS stand-in listening on http://localhost:" + this.port + "/v1/traces");
	}

	private void handle ( HttpExchange exchange ) throws IOException {
		ExportTraceServiceRequest request = ExportTraceServiceRequest.parseFrom(exchange.getRequestBody());
		print("x-api-key: " + exchange.getRequestHeaders().getFirst("x-api-key"));
		for ( ResourceSpans resourceSpans : request.getResourceSpansList() ) {
			for ( KeyValue attribute : resourceSpans.getResource().getAttributesList() ) {
				print("resource: " + attribute.getKey() + "=" + attribute.getValue().getStringValue());
			}
			for ( ScopeSpans scopeSpans : resourceSpans.getScopeSpansList() ) {
				for ( Span span : scopeSpans.getSpansList() ) {
					print("span: " + span.getName());
				}
			}
		}
		byte[] body = ExportTraceServiceResponse.getDefaultInstance().toByteArray();
		exchange.getResponseHeaders().set("Content-Type", "application/x-protobuf");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try ( OutputStream out = exchange.getResponseBody() ) {
			out.write(body);
		}
	}

	private void print ( String line ) {
		printed.add(line);
		System.out.println(line);
	}

	public static void main ( String[] args ) throws IOException {
		new OtisReceiver(Integer.parseInt(args[0]));
	}
}
