/*
 * Boots the whole application with MockMvc and checks three things. The API description is public
 * and names the token endpoint. Protected paths reject a missing or altered token. The licence
 * check fails when no licence is confirmed.
 */
package br.com.ralronex.tributos;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.core.common.service.ValidaRegistroService;
import br.com.ralronex.devtoken.DevToken;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The service starts on PostgreSQL with its security, API documentation and licence check.
 */
@SpringBootTest
@AutoConfigureMockMvc
class TributosApplicationTests {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ValidaRegistroService validaRegistroService;

    @Test
    void documentaApiGeoSemToken() throws Exception {
        // No Authorization header is sent, so the 200 proves this path is open.
        mockMvc.perform(get("/v2/api-docs"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.info.title").value("Manual de Integração REST - EloGeo API"))
            .andExpect(jsonPath("$.securityDefinitions.oauth2.tokenUrl").value("/realms/OxyRalronex/protocol/openid-connect/token"));
    }

    @Test
    void exigeTokenValidoDoRealm() throws Exception {
        String token = DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        mockMvc.perform(get("/api/recurso-inexistente"))
            .andExpect(status().isUnauthorized());
        // Replacing the last four characters changes the signature segment, so an otherwise
        // identical token must still be refused with 401.
        mockMvc.perform(get("/api/recurso-inexistente").header("Authorization", "Bearer " + token.substring(0, token.length() - 4) + "AAAA"))
            .andExpect(status().isUnauthorized());
        // A 404 rather than a 401 shows that the untouched token passed authentication and only
        // the path is missing.
        mockMvc.perform(get("/api/recurso-inexistente").header("Authorization", "Bearer " + token))
            .andExpect(status().isNotFound());
    }

    @Test
    void registroSemLicencaConfirmadaNaoEValido() {
        // With nothing in the test context confirming a licence, validity must be false; a pass
        // shows the check does not default to valid.
        assertThat(validaRegistroService.isValid("TRIBUTARIO", "TRIBUTOS")).isFalse();
    }
}
