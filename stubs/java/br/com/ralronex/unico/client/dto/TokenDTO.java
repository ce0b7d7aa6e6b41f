// Stand-in for the maker's central-login client library (not served by any registry): login response.
package br.com.ralronex.unico.client.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TokenDTO {

    private String token;
}
