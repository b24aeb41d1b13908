package app.dispatch;

import static org.junit.Assert.*;

import com.dorbefen.locationmanager.service.GeofencingService;
import com.dorbefen.locationmanager.service.a_2;

import org.junit.Test;

public class DispatchForwardersTest {
    @Test
    public void kindsReachTheirTargets() {
        StringBuilder calls = new StringBuilder();
        GeofencingService service = new GeofencingService() {
            @Override public void c(int id) { calls.append('c').append(id); }
            @Override public void d(int id) { calls.append('d').append(id); }
            @Override public void h() { calls.append('h'); }
            @Override public void i() { calls.append('i'); }
            @Override public void j() { calls.append('j'); }
            @Override public void k() { calls.append('k'); }
            @Override public void l() { calls.append('l'); }
            @Override public void v() { calls.append('v'); }
        };
        for (int kind = 0; kind < 5; kind++) new ServiceTaskRunnable(service, kind).run();
        new ServiceIndexRunnable(service, 7, 0).run();
        new ServiceIndexRunnable(service, 8, 1).run();
        new TargetActionRunnable(0, service).run();
        new TargetActionRunnable(1, new a_2(() -> calls.append('a'))).run();
        assertEquals("hjkilc7d8va", calls.toString());
    }
}
